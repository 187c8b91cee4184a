/*
 * Request parameters for the public room list. The init block writes mode, local, num and an
 * optional offset into the params map.
 */
package com.bralefen.nearby.live

import com.bralefen.kotlin.Params

data class GetPublicRoomParams(
    val mode: String,
    val local: Int,
    val num: Int = DEFAULT_NUM,
    val offset: String?
) : Params() {
    companion object {

        private const val MODE_1 = 1
        private const val MODE_2 = 2
        private const val MODE_3 = 3

        /**
         * Joins all three modes into one comma-separated value.
         */
        private const val DEFAULT_MODES = "$MODE_1,$MODE_2,$MODE_3"
        private const val DEFAULT_LOCAL = 1
        private const val LOCAL_NONE = 0
        private const val DEFAULT_NUM = 30
        /**
         * Built once and returned by getDefault with local set to 1, while create uses local 0 and
         * accepts an offset.
         */
        private val DEFAULT = GetPublicRoomParams(
            DEFAULT_MODES,
            DEFAULT_LOCAL,
            DEFAULT_NUM,
            null
        )
        fun getDefault() = DEFAULT
        fun create(offset: String? = null) = GetPublicRoomParams(
            DEFAULT_MODES,
            LOCAL_NONE,
            DEFAULT_NUM,
            offset
        )
    }
    init {
        getParams()["mode"] = mode
        getParams()["local"] = "$local"
        getParams()["num"] = "$num"
        // A null offset is left out of the map.
        offset?.let { getParams()["offset"] = it }
    }
}
