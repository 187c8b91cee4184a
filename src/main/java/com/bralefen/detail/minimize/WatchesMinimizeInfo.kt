/*
 * Value holder for the room shown in the minimized widget, including its live feed.
 */
package com.bralefen.detail.minimize

import com.bralefen.bean.feed.LiveFeed

data class WatchesMinimizeInfo(
    val relativeId: String, val avatar: String, val anchorName: String, val title: String,
    val liveFeed: LiveFeed
)
