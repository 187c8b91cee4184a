/*
 * Builds task-request parameters, copying constructor values into the inherited parameter map as
 * soon as the object is created.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.kotlin.Params

data class GetTaskParams(val anchorId: String,val clubId: String,val uid: String, val joinedStatus: Int, val level: Int) : Params() {
    init {
        getParamMap()["anchor_uid"] = anchorId
        getParamMap()["club_id"] = clubId
        getParamMap()["uid"] = uid
        // A fixed value, not taken from any constructor argument.
        getParamMap()["f"] = "android_new"
    }
}
