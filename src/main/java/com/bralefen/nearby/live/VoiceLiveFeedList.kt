/*
 * Keeps the voice-live display wrapper together with the source feeds it came from.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.BaseFeed

data class VoiceLiveFeedList(
    val voiceLiveWrapper: VoiceLiveWrapper,
    val originData: List<BaseFeed>
)
