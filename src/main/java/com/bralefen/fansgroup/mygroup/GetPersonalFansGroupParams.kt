/*
 * Parameters for one anchor's fans group. uid is kept, but only anchorUid goes into the map.
 */
package com.bralefen.fansgroup.mygroup

import com.bralefen.kotlin.Params

data class GetPersonalFansGroupParams(
    val anchorUid: String,
    val uid: String
) : Params() {

    init {
        getParamMap()["f"] = "android_new"
        getParamMap()["anchor_uid"] = anchorUid
    }
}
