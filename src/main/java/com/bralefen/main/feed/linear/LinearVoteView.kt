/*
 * A white RelativeLayout that inflates a vote feed layout and hands each feed to three child
 * views: a header, a vote cover and a footer. updateFeed keeps the feed for getFeed, turns header
 * titles on only for forwarded feeds and passes a saved LinearFeedState's visibility flags to the
 * header. getFeedState reads the header's two expansion flags back out as a fresh LinearFeedState.
 * setListener hands one object, which implements all three child listener interfaces, to every
 * child.
 */
package com.bralefen.main.feed.linear

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.bralefen.R
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.main.feed.linear.component.LinearShowConfig
import com.bralefen.main.feed.linear.component.cover.VoteCoverView
import com.bralefen.main.feed.linear.component.footer.LinearFooterView
import com.bralefen.main.feed.linear.component.header.LinearHeaderView

class LinearVoteView(context: Context?) : RelativeLayout(context), FocusFeedUpdateInterface {


    var focusFeed: BaseFocusFeed? = null

    var mListener: LinearVoteView.Listener? = null
    var mVoteCoverView: VoteCoverView? = null
    var mHeaderView: LinearHeaderView? = null
    var mFooterView: LinearFooterView? = null

    init {
        this.setBackgroundColor(android.graphics.Color.WHITE)
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.linear_feed_vote_view, this)

        // The casts are nullable, so a missing id leaves the field null and every later call on it
        // is skipped by the safe calls.
        mVoteCoverView = findViewById(R.id.cover_view) as VoteCoverView?
        mHeaderView = findViewById(R.id.header_view) as LinearHeaderView?
        mFooterView = findViewById(R.id.footer_view) as LinearFooterView?
    }

    override fun updateFeed(feed: BaseFocusFeed?, state: LinearFeedState?, config: LinearShowConfig?, position: Int) {
        focusFeed = feed
        if (feed is ForwardFeed) {
            mHeaderView?.setShowTitle(true)
        } else {
            mHeaderView?.setShowTitle(false)
        }
        // A null state makes both visibility flags false.
        mHeaderView?.bind(feed, state?.headerVisible ?: false, state?.footerVisible ?: false, config)
        // The second argument is 1 for a ForwardFeed and 0 for any other feed, including null.
        updateCover(feed, if (feed is ForwardFeed) 1 else 0)
        mFooterView?.bindFeed(feed, position)

    }

    override fun getFeedState(): LinearFeedState {
        return LinearFeedState(mHeaderView?.isTitleExpanded() ?: false, mHeaderView?.isForwardTitleExpanded() ?: false)
    }



    fun updateCover(item: BaseFocusFeed?, marginBottom: Int) {
        // With no feed or no realFeed the cover is not rebound, so it keeps whatever it last
        // showed.
        if (item?.realFeed == null) return
        mVoteCoverView?.bindFeed(item, marginBottom)

    }

    /**
     * Refreshes only the cover's vote data; the header and footer are not rebound.
     */
    fun showVote(vote: VoteFeed) {
        mVoteCoverView?.updateVote(vote)
    }

    /**
     * Null gives null.
     */
    override fun getFeed(): BaseFeed? {
        return focusFeed
    }

    /**
     * Combining the three child listeners lets setListener pass one object to all of them.
     */
    interface Listener : VoteCoverView.Listener, LinearFooterView.Listener, LinearHeaderView.Listener

    fun setListener(listener: Listener) {
        this.mListener = listener
        mHeaderView?.setListener(listener)

        mVoteCoverView?.listener = listener
        mFooterView?.setListener(listener)
    }
}
