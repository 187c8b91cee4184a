/*
 * Renders one live room tile into a grid view. Setup in init wires clicks and styles the right
 * corner text once per holder. bind formats the watch count and passes the feed's fields to the
 * view.
 */
package com.bralefen.nearby.live.voicelive

import android.util.TypedValue
import com.bralefen.GlobalFunctionsLite
import com.bralefen.feed.list.formatCountWithUnit
import com.bralefen.feed.stagged.FeedGridViewClass
import com.bralefen.feed.stagged.FeedGridViewV2
import com.bralefen.main.feed.FeedViewHolder

class VoiceLiveFeedViewHolder @JvmOverloads constructor(listener: AllVoiceLiveGridViewListener, val feedGridView: FeedGridViewV2, tag: String? = null) : FeedViewHolder(feedGridView, tag) {

    init {
        feedGridView.setOnClickListener { v ->
            listener.onItemClick(v, adapterPosition)
        }

        feedGridView.rightCornerTextView.apply {
            typeface = GlobalFunctionsLite.getTypeface(feedGridView.context)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }

    }
    fun bind(feed: VoiceLiveFeed) {
        val countStr = feed.watchCount.formatCountWithUnit()
        val item = FeedGridViewClass(feed.cover, feed.corner_full,"直播中", countStr, feed.authorName,feed.cornerImage,feed.cornerText,feed.liveid)
        feedGridView.bind(item)
    }
}
