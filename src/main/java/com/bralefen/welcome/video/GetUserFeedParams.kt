/*
 * Builds the query for a user-feed request by writing every field into the inherited params map as
 * a string, with nulls stored as empty strings and num defaulting to 30.
 */
package com.bralefen.welcome.video

import com.bralefen.kotlin.Params

data class GetUserFeedParams(val offset: String?,
                             val repost: String?,
                             val num: Int = 30,
                             val uid: String?,
                             val type: Int) : Params() {
    init {
        getParams()["offset"] = offset ?: ""
        getParams()["repost"] = repost ?: ""
        getParams()["num"] = num.toString()
        getParams()["uid"] = uid ?: ""
        getParams()["type"] = type.toString()
    }
}
