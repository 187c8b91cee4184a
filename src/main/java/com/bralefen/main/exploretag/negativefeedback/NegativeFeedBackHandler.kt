/*
 * Carries out a "not like" action on a feed item by recording its focus feed, marking it not-liked
 * through the adapter helper, and posting the dislike through PostNotLikeUseCase. If the item
 * cannot be resolved and more pages exist, the position is stored as pendingPosition and a page
 * load is started. takeNextFeed or sendPendingNotLike later finishes the action against that
 * stored position. focusFeeds collects the fetched focus feeds so they can be merged into feed
 * lists.
 */
package com.bralefen.main.exploretag.negativefeedback

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.FeedBeanHelper
import okhttp3.Response

class NegativeFeedBackHandler(
        private val adapterHelper: NegativeFeedBackAdapterHelper,
        private val loadHelper: LoadHelper,
        private val postNotLikeUseCase: PostNotLikeUseCase
) {

    // Position waiting for the next page to be loaded; -1 when there is none
    private var pendingPosition: Int = -1
    /**
     * Grows with every focus feed that loadFocusFeed finds and is never trimmed in this class;
     * mergeFocusFeeds passes it to FeedBeanHelper.
     */
    val focusFeeds = arrayListOf<BaseFocusFeed>()

    /**
     * Returns null when the adapter has no focus feed at the position. Otherwise the feed is
     * recorded and returned, but the request is sent only when tryMarkNotLiked returns true, so a
     * deferred page load returns the feed without sending anything.
     */
    fun loadFocusFeed(addHeaderIndex: Int, onResult: (Either<Failure, Response>) -> Unit): BaseFocusFeed? {
        val focusFeed = adapterHelper.getFocusFeed(addHeaderIndex)
        focusFeed?.let {
            focusFeeds.add(it)
            focusFeed?.let {
                if (tryMarkNotLiked(addHeaderIndex)) {
                    sendNotLike(it, onResult)
                }
                return it
            }
        }

        return null
    }

    private fun sendNotLike(feed: BaseFocusFeed, onResult: (Either<Failure, Response>) -> Unit) {
        val param = NotLikeParams(feed.relateid, feed.author?.uid ?: "", "reason")
        postNotLikeUseCase.execute(param, onResult)
    }

    private fun tryMarkNotLiked(addHeaderIndex: Int): Boolean {
        val removeHeaderIndex = adapterHelper.findFeedIndex(addHeaderIndex)
        return if (removeHeaderIndex != -1) {
            //source 找的到就直接不喜欢
            adapterHelper.setFeedNotLiked(addHeaderIndex, removeHeaderIndex, true)
        } else if (loadHelper.hasMore()) {
            // Stores the position for takeNextFeed or sendPendingNotLike once loadMore delivers
            // data; returning false defers the send.
            pendingPosition = addHeaderIndex
            loadHelper.loadMore()
            false
        } else {
            adapterHelper.canSendNotLike(addHeaderIndex)
        }
    }

    /**
     * Works on pendingPosition, so it is meaningful only while one is set. The request is sent
     * only when removeFeed reports a removal, and the found feed is returned either way.
     */
    fun takeNextFeed(newFeeds: MutableList<BaseFeed>, onResult: (Either<Failure, Response>) -> Unit): BaseFeed? {
        val nextFeed = adapterHelper.findNextFeed(pendingPosition, newFeeds)
        nextFeed?.let {
            val focusFeed = adapterHelper.getFocusFeed(pendingPosition)
            val removed = adapterHelper.removeFeed(pendingPosition, it)
            if (removed) {
                focusFeed?.let { sendNotLike(it, onResult) }
            }
        }
        return nextFeed
    }

    fun clearPendingPosition() {
        pendingPosition = -1
    }

    fun mergeFocusFeeds(feeds: MutableList<BaseFeed>) {
        FeedBeanHelper.mergeFocusFeeds(focusFeeds, feeds)
    }

    fun sendPendingNotLike(onResult: (Either<Failure, Response>) -> Unit) {
        val focusFeed = adapterHelper.getFocusFeed(pendingPosition)
        if (adapterHelper.canSendNotLike(pendingPosition) && focusFeed != null) {
            sendNotLike(focusFeed, onResult)
            clearPendingPosition()
        }
    }

    fun hasPendingPosition(): Boolean {
        return pendingPosition != -1
    }
}
