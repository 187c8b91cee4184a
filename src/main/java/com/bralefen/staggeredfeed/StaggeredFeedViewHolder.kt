/*
 * Holds one FeedGridViewV2 for the staggered feed. The construction block styles the right-corner
 * text once. bind converts a feed item for the grid view and remembers it. A click anywhere on the
 * grid view goes to whichever listener is current at that moment, along with the adapter position.
 */
package com.bralefen.staggeredfeed

import android.util.TypedValue
import android.view.View
import com.bralefen.GlobalFunctionsLite
import com.bralefen.feed.stagged.FeedGridViewV2

class StaggeredFeedViewHolder(feedGridView: FeedGridViewV2): AbstractStaggeredViewHolder(feedGridView) {

    private var listener: StaggeredFeedListener? = null
    private val feedGridView = feedGridView
    private var feedItem: BaseFeedItem? = null

    init {
        feedGridView.rightCornerTextView.let {
            it.typeface = GlobalFunctionsLite.getTypeface(feedGridView.context)
            // Size is given in SP units, so it scales with the user's font setting.
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        feedGridView.setOnClickListener {
            // The listener is read at click time, so a click with no listener does nothing;
            // adapterPosition can be RecyclerView.NO_POSITION if the item is no longer bound.
            listener?.onItemClick(it, adapterPosition)
        }
    }

    fun bind(feed: BaseFeedItem, listener: StaggeredFeedListener) {
        this.listener = listener
        feedGridView.bind(toGridViewClass(feed, false))
        feedItem = feed
    }

    fun getFeedItem(): BaseFeedItem? {
        return feedItem
    }

    fun setListener(listener: StaggeredFeedListener?) {
        this.listener = listener
    }

    fun getListener(): StaggeredFeedListener? {
        return listener
    }

    override fun bindData() {
        // Clears the listener, so clicks are ignored until bind or setListener sets a new one.
        listener = null
    }

    interface StaggeredFeedListener {
        /**
         * Called when a feed item is clicked.
         * @param position the item index in adapter
         */
        fun onItemClick(view: View, position: Int)
    }
}
