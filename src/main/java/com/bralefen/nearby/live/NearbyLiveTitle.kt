/*
 * Holds the title text for a nearby-live section; getDefault returns one shared instance built
 * from DEFAULT_TITLE.
 */
package com.bralefen.nearby.live

data class NearbyLiveTitle(
    val title: String
) {
    companion object {
        const val DEFAULT_TITLE = "附近直播"

        private val DEFAULT: NearbyLiveTitle = NearbyLiveTitle(
            DEFAULT_TITLE
        )

        fun getDefault(): NearbyLiveTitle = DEFAULT
    }
}
