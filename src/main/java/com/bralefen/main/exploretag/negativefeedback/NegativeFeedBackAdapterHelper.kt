/*
 * Adapter-side operations that NegativeFeedBackHandler calls with an indexAddHeader position to
 * look up, mark, replace and remove feeds; the handler treats a findFeedIndex result of -1 as no
 * match.
 */
package com.bralefen.main.exploretag.negativefeedback

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed

interface NegativeFeedBackAdapterHelper {

    fun setFeedNotLiked(indexAddHeader: Int, indexRemoveHeader: Int, value: Boolean): Boolean

    fun getFocusFeed(indexAddHeader: Int): BaseFocusFeed?

    fun findFeedIndex(indexAddHeader: Int): Int

    fun canSendNotLike(indexAddHeader: Int): Boolean

    fun findNextFeed(indexAddHeader: Int, newFeeds: MutableList<BaseFeed>?): BaseFeed?

    fun removeFeed(indexAddHeader: Int, feed: BaseFeed?): Boolean
}
