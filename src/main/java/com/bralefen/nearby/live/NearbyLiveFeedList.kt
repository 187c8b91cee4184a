/*
 * Holds one live page: display feeds, raw feeds, cursor and more flag.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.BaseFeed

data class NearbyLiveFeedList(
        val more: Boolean,
        val offset: String?,
        val data: List<NearbyLiveFeed>,
        val originData: List<BaseFeed>
)
