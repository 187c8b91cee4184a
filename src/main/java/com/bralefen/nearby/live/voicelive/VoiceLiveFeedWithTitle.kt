/*
 * One page's title, its tiles with paging state, and its raw feeds.
 */
package com.bralefen.nearby.live.voicelive

import com.bralefen.bean.feed.BaseFeed

data class VoiceLiveFeedWithTitle(
    val title: String?,
    val feeds: FeedListWrapper<VoiceLiveFeed>,
    val originData:List<BaseFeed>
)
