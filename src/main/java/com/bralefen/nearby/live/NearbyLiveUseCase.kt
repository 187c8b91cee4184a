/*
 * Maps focus feed data into nearby-live and voice-live display models. Only BaseFocusFeed items
 * are kept. Each item becomes one display feed, and the original items travel alongside it.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.LiveFeed

/**
 * A null feed list gives a result with false in place of focusData.more, a null offset and two
 * empty lists.
 */
fun toNearbyLiveFeedList(focusData: FocusData): NearbyLiveFeedList =
    if (null == focusData.feeds) {
        NearbyLiveFeedList(false, null, emptyList(), emptyList())
    } else {
        // Other feed types are dropped first, so the mapped list and originData have the same
        // length and order.
        val originData = focusData.feeds.filterIsInstance(BaseFocusFeed::class.java)
        NearbyLiveFeedList(
            focusData.more,
            focusData.offset,
            originData.map { toNearbyLiveFeed(it) },
            originData
        )
    }

fun toNearbyLiveFeed(baseFocusFeed: BaseFocusFeed): NearbyLiveFeed {
    val image = baseFocusFeed.image
    val liveId = baseFocusFeed.relateid
    return NearbyLiveFeed(
        baseFocusFeed.distance,
        baseFocusFeed.location,
        image,
        (baseFocusFeed as? LiveFeed)?.corner_text ?: "",
        // game lives show the feed title, others the author's name
        if (baseFocusFeed is LiveFeed && baseFocusFeed.isGame()) baseFocusFeed.title
            ?: "" else baseFocusFeed.author?.verifiedName ?: "",
        liveId
    )
}

/**
 * Unlike toNearbyLiveFeed, it uses watches instead of distance and location, and always shows the
 * author's name.
 */
fun toVoiceLiveFeed(baseFocusFeed: BaseFocusFeed): NearbyVoiceLiveFeed {
    val image = baseFocusFeed.image
    val liveId = baseFocusFeed.relateid
    return NearbyVoiceLiveFeed(
        baseFocusFeed.watches,
        image,
        (baseFocusFeed as? LiveFeed)?.corner_text ?: "",
        baseFocusFeed.author?.verifiedName ?: "",
        liveId
    )
}
