/*
 * Declares one callback for handling comments on the feed at a list position, given the list view,
 * its layout manager and an event type.
 */
package com.bralefen.video.widget

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bralefen.bean.feed.BaseFocusFeed

interface FeedCommentHelper {
    fun handleFeedComment(feed: BaseFocusFeed, position: Int, feedsView: RecyclerView, layoutManager: LinearLayoutManager, eventType:String)
}
