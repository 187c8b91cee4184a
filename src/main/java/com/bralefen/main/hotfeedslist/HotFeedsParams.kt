/*
 * Copies the request fields into the inherited params map as strings, so the default num 20 is
 * sent as "20".
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Params

class HotFeedsParams(
    val name: String,
    val tab: String = "",
    val offset: String = "",
    val num: Int = 20
) : Params() {
    init {
        params["name"] = name
        params["tab"] = tab
        params["offset"] = offset
        params["num"] = "" + num
    }
}
