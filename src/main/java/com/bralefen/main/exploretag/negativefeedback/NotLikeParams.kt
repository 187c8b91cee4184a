/*
 * Holds the parameters for a dislike request; the init block copies each property into the Params
 * map under the key of the same name.
 */
package com.bralefen.main.exploretag.negativefeedback

import com.bralefen.kotlin.Params

data class NotLikeParams(
        val liveid: String,
        val authorid: String,
        val reason: String = "reason"
) : Params() {

    init {
        getParams()["liveid"] = liveid
        getParams()["authorid"] = authorid
        getParams()["reason"] = reason
    }

    companion object {
        const val REASON_KEY = "reason"
    }
}
