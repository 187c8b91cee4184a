/*
 * Request parameters that carry the channel, written into the inherited parameter map on
 * construction.
 */
package com.bralefen.welcome.video

import com.bralefen.kotlin.Params

data class WelcomeVideoRequestParams(val channel: String) : Params() {
    init {
        getParams()["channel"] = channel
    }
}
