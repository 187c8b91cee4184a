/*
 * Feeds a refreshable list with one flat list of mixed rows: an optional voice-live title and
 * feeds, then a nearby title and nearby feeds. A head refresh rebuilds the whole list and redraws
 * everything. A foot load appends only new feeds and reports just the inserted range. Each row's
 * class picks its view type; both feed types share one grid holder, and titles use their own
 * layouts.
 */
package com.bralefen.nearby.live

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.nearby.live.views.NearbyGridView
import com.bralefen.nearby.live.views.VoiceLiveTitleView

class NearbyLiveAdapter(val playListener: NearbyLiveListener?, loadingListener: AdapterLoadingView.Listener?, context: Context?) : RecyclerListViewWrapper.RefreshAdapter<NearbyLivePageWrapper, List<NearbyLiveFeed>>(loadingListener, context) {
    /**
     * Holds titles and feeds together; both update methods replace it rather than mutate it.
     */
    private var items = emptyList<Any>()
    override fun onFootData(data: List<NearbyLiveFeed>?) {
        appendFeeds(data)
    }

    override fun onHeadData(data: NearbyLivePageWrapper?) {
        updateFromPage(data)
    }

    override fun getDataCount(): Int = items.size

    override fun getDataViewType(position: Int): Int {
        // Positions outside the list give TYPE_UNKNOWN. NearbyVoiceLiveFeed is tested before
        // NearbyLiveFeed, so a row matching both counts as a voice feed.
        return when (getItemList(position)?.get(position)) {
            is VoiceLiveTitle -> TYPE_VOICE_TITLE
            is NearbyVoiceLiveFeed -> TYPE_VOICE_FEED
            is NearbyLiveTitle -> TYPE_NEARBY_TITLE
            is NearbyLiveFeed -> TYPE_NEARBY_FEED
            else -> TYPE_UNKNOWN
        }
    }

    override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        // Every type other than the voice title and the two feed types, TYPE_UNKNOWN included,
        // gets the nearby title layout.
        return when(viewType) {
            TYPE_VOICE_TITLE -> VoiceLiveTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.view_voice_live_title, parent, false) as VoiceLiveTitleView)
            TYPE_VOICE_FEED, TYPE_NEARBY_FEED-> NearbyGridLiveViewHolder(playListener, NearbyGridView(context))
            else -> FeedViewHolder(LayoutInflater.from(context).inflate(R.layout.view_nearby_live_title, parent, false))
        }
    }

    private fun getItemList(position: Int): List<Any>? {
        return if (position in items.indices) items else null
    }

    fun getItem(position: Int) = getItemList(position)?.get(position)

    protected fun updateFromPage(data: NearbyLivePageWrapper?) {
        items = ArrayList<Any>().apply {
            // Nothing is added unless hasNearbyFeeds is true, so such a page empties the list. The
            // voice section, with its title only when present, is kept only if it has lives. The
            // nearby title is added whenever its section has lives.
            data?.takeIf { it.hasNearbyFeeds() }?.apply {
                voiceLiveWrapper?.takeIf { it.lives.isNotEmpty() }?.apply {
                    title?.let {
                        add(it)
                    }
                    addAll(lives)
                }
                nearbyLiveWrapper?.takeIf { it.lives.isNotEmpty() }?.apply {
                    add(title)
                    addAll(lives)
                }
            }
        }

        notifyDataSetChanged()
    }


    protected fun appendFeeds(moreData: List<NearbyLiveFeed>?) {
        moreData?.also {
            val oldSize = items.size
            // duplicates of already loaded items are dropped
            items = (items + it).distinct()
            // Example: 10 rows plus 5 feeds, 2 already loaded, leave 13 rows, so 3 inserted rows
            // are reported at position 10. If nothing is new, no notification is sent.
            val diff = items.size - oldSize
            if (diff > 0) {
                notifyItemRangeInserted(oldSize, diff)
            }
        }
    }

    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        holder?.apply {
            // Both the holder and the row are cast with as?, so a mismatched pair is skipped
            // rather than crashing. Title rows only get text when the item view is a TextView.
            when (getItemViewType(position)) {
                TYPE_VOICE_TITLE -> (items[position] as? VoiceLiveTitle)?.let { (holder as? VoiceLiveTitleViewHolder)?.bind(it) }
                TYPE_VOICE_FEED, TYPE_NEARBY_FEED -> (holder as? NearbyGridLiveViewHolder)?.apply {
                    items[position].also {
                        when (it) {
                            is NearbyVoiceLiveFeed -> bindVoiceFeed(it)
                            is NearbyLiveFeed -> bindLiveFeed(it)
                        }
                    }
                }
                else -> (holder.itemView as? TextView)?.apply {
                    (items[position] as? NearbyLiveTitle)?.let { text = it.title }
                }
            }
        }
    }

    /**
     * Recomputed by filtering the rows on every read.
     */
    val voiceLiveFeeds: List<NearbyVoiceLiveFeed>
        get() = items.filterIsInstance<NearbyVoiceLiveFeed>()

    val nearbyLiveFeeds: List<NearbyLiveFeed>
        get() = items.filterIsInstance<NearbyLiveFeed>()

    companion object {
        const val TYPE_VOICE_TITLE = 1
        const val TYPE_VOICE_FEED = 2
        const val TYPE_NEARBY_TITLE = 3
        const val TYPE_NEARBY_FEED = 4
        const val TYPE_UNKNOWN = 100
    }
}
