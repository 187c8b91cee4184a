/*
 * Join request data; init adds only the f entry, and the service reads the three fields directly.
 */
package com.bralefen.fansgroup.charge

import com.bralefen.kotlin.Params

data class JoinClubParams(
    val anchorId:String,
    val clubId:String,
    val day:Int
) : Params() {
    init {
        getParams()["f"] = "android_new"
    }
}
