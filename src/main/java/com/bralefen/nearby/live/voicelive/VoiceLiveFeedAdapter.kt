/*
 * Keeps the flat list of live room tiles shown by the refreshing list. Head data replaces the
 * whole list and redraws everything. Foot data appends only tiles not already present and
 * announces just the inserted range. Every row uses one view type, bound by a
 * VoiceLiveFeedViewHolder over a new grid view.
 */
package com.bralefen.nearby.live.voicelive

import android.content.Context
import android.view.ViewGroup
import com.bralefen.feed.stagged.FeedGridViewV2
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper

class VoiceLiveFeedAdapter(
    val listener: AllVoiceLiveGridViewListener,loadingClickListener: AdapterLoadingView.Listener, context: Context) : RecyclerListViewWrapper.RefreshAdapter<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>>(loadingClickListener, context) {

    companion object {
        const val ITEM_VIEW_TYPE: Int = 1
    }

    var feeds: List<VoiceLiveFeed> = emptyList()


    override fun onHeadData(title: VoiceLiveFeedWithTitle?) {
        // A null title leaves the list empty rather than keeping the old tiles.
        feeds = mutableListOf<VoiceLiveFeed>().apply {
            title?.let {
                addAll(it.feeds.data)
            }
        }
        notifyDataSetChanged()
    }

    override fun onFootData(feeds: FeedListWrapper<VoiceLiveFeed>?) {
        // A null page or null data changes nothing and sends no notification.
        feeds?.let { next ->
            val nextList = next.data ?: return

            val start = this.feeds.size
            // union drops feeds that are already in the list
            this.feeds = this.feeds.union(nextList).toList()
            // Example: with 10 tiles shown and a page of 5 where 2 equal shown tiles, the list
            // grows to 13, so 3 are inserted at position 10.
            val inserted = this.feeds.size - start
            if (inserted > 0) {
                notifyItemRangeInserted(start, inserted)
            }
        }
    }

    override fun createDataViewHolder(
        group: ViewGroup?,
        viewType: Int
    ): FeedViewHolder {
        return VoiceLiveFeedViewHolder(listener,FeedGridViewV2(context))
    }

    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int)
    {
        (holder as? VoiceLiveFeedViewHolder)?.bind(feeds[position])
    }

    override fun getDataCount(): Int {
        return feeds.size
    }

    fun getFeedAt(position: Int): VoiceLiveFeed? {
        // Out-of-range positions give null instead of throwing.
        val aFeeds = getValidFeeds(position) ?: return null
        return aFeeds[position]
    }

    private fun getValidFeeds(position: Int):List<VoiceLiveFeed>? {
        if (position < 0 || position >= feeds.size) {
            return null
        }
        return feeds
    }

    override fun getDataViewType(position: Int): Int {

        return ITEM_VIEW_TYPE
    }
}
