/*
 * Holds one page's voice and nearby live parts; it is complete only with both, and it has nearby
 * feeds only when lives is non-empty.
 */
package com.bralefen.nearby.live

data class NearbyLivePageWrapper(val voiceLiveWrapper: VoiceLiveWrapper?,
                                 val nearbyLiveWrapper: NearbyLiveWrapper?) {

    fun isComplete() = voiceLiveWrapper != null && nearbyLiveWrapper != null


    fun hasNearbyFeeds() = nearbyLiveWrapper?.lives?.takeIf { it.isNotEmpty() } != null

}
