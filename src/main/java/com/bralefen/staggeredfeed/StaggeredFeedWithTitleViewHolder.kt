/*
 * Holds one titled feed grid cell. The constructor styles the corner text and sends taps on the
 * inner grid view to the current listener with the holder's position, and bind supplies the
 * listener, the converted grid data with its title, and keeps the item.
 */
package com.bralefen.staggeredfeed

import android.util.TypedValue
import android.view.View

import com.bralefen.GlobalFunctionsLite
import com.bralefen.feed.stagged.FeedGridViewWithTitle

class StaggeredFeedWithTitleViewHolder(private val gridView: FeedGridViewWithTitle): AbstractStaggeredViewHolder(gridView) {
    var listener: StaggeredFeedViewHolder.StaggeredFeedListener? = null
    var feedItem: BaseFeedItem? = null
        private set

    init {
        with (gridView.feedGridView) {
            rightCornerTextView.typeface = GlobalFunctionsLite.getTypeface(context)
            rightCornerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is read at tap time, so it follows moves made after binding.
                    listener?.onItemClick(v, adapterPosition)
                }
            })
        }
    }

    override fun bindData() {
        // Taps that come after this and before the next bind reach no listener.
        listener = null
    }

    fun bind(feed: BaseFeedItem, listener: StaggeredFeedViewHolder.StaggeredFeedListener) {
        this.listener = listener
        this.gridView.bind(toGridViewClass(feed, true), feed.title)
        this.feedItem = feed
    }
}
