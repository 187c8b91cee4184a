/*
 * Request parameters for the nearby live feed. The init block copies gender, num and, only when it
 * is non-null, offset into the params map.
 */
package com.bralefen.nearby.live

import com.bralefen.kotlin.Params

data class GetNearbyLiveParams(
    val gender: Int,
    val offset: String? = null,
    val num: Int = 30
) : Params() {
    init {
        getParams()["gender"] = "$gender"
        getParams()["num"] = "$num"
        offset?.let { getParams()["offset"] = it }
    }
}
