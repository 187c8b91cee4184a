/*
 * Groups an optional voice-live title with its feeds. getDefault returns one shared empty instance
 * with no title.
 */
package com.bralefen.nearby.live

data class VoiceLiveWrapper(
    val title: VoiceLiveTitle?,
    val lives: List<NearbyVoiceLiveFeed>
) {
    companion object {
        private val DEFAULT: VoiceLiveWrapper =
            VoiceLiveWrapper(null, emptyList())

        fun getDefault(): VoiceLiveWrapper = DEFAULT
    }
}
