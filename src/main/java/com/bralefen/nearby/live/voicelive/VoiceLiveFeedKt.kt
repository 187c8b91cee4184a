/*
 * Turns focus data into the list's page model. Only live feeds become tiles, but every raw feed is
 * kept as originData.
 */
@file:JvmName("VoiceLiveFeedKt")

package com.bralefen.nearby.live.voicelive

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.nearby.live.NamedFocusData

fun NamedFocusData.toVoiceLiveFeedWithTitle():VoiceLiveFeedWithTitle
{
    val originFeeds = focusData.feeds
    val feeds = originFeeds?.filterIsInstance<LiveFeed>()?.map { it.toVoiceLiveFeed() } ?: emptyList()
    return VoiceLiveFeedWithTitle(name, FeedListWrapper(focusData.more,focusData.offset,feeds),originFeeds ?: emptyList())
}

fun LiveFeed.toVoiceLiveFeed(): VoiceLiveFeed {
    val cover = this.image
    // A null relateid throws here, and a missing author gives an empty name.
    return VoiceLiveFeed(cover, this.corner_full, this.watches,this.author?.verifiedName ?: "",this.corner_small,this.corner_text ?: "",this.relateid!!)
}
