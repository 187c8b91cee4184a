/*
 * Turns the vote-publishing inputs into string entries of the inherited parameter map as soon as
 * an instance is built, so callers read getParamMap() rather than the properties.
 */
package com.bralefen.vote

import com.bralefen.kotlin.Params

data class VotePublishParams(
    val content: String,
    val options: String,
    val endtime: Long,
    val multi: Int,
    val images: String?,
    val extend: String?,
    val position: String = Companion.NO_FLAG
) : Params() {

    companion object {
        const val YES_FLAG = "Y"
        const val NO_FLAG = "N"
    }

    init {
        // content | options | endtime | multi
        getParamMap()["content"] = content
        getParamMap()["options"] = options
        getParamMap()["endtime"] = endtime.toString()
        getParamMap()["multi"] = multi.toString()
        // images size > 0
        if (images != null && images.isNotEmpty()) {
            getParamMap()["images"] = images
        }
        // extend
        if (extend != null && extend.isNotEmpty()) {
            getParamMap()["extend"] = extend
        }
        // position is always written and defaults to NO_FLAG, while images and extend are left out
        // of the map when null or empty.
        getParamMap()["position"] = position
    }
}
