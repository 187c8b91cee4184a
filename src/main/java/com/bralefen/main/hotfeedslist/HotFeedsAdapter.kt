/*
 * Feeds a refreshable recycler list of feeds. Head data replaces the whole list. Foot data is
 * appended after duplicates are filtered out, and after each foot call the current list is handed
 * to WatchesPagerManager under tag. AdapterUtils supplies the view types, creates the holders and
 * binds them. Video, image and vote feeds get auto-play, and each position takes its state from
 * linearFeedStateManager. rememberFocusFeed must run before markFollowed: it records a focus feed
 * by adapter position so that markFollowed can later flag the author as followed and animate the
 * on-screen follow button.
 */
package com.bralefen.main.hotfeedslist

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.bralefen.R
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedBeanHelper
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.linear.AdapterUtils
import com.bralefen.main.feed.linear.LinearFeedListener
import com.bralefen.main.feed.linear.LinearFeedStateManager
import com.bralefen.main.feed.linear.component.LinearShowConfig
import com.bralefen.manager.WatchesPagerManager

class HotFeedsAdapter(adapterLoadingListener: AdapterLoadingView.Listener, context: Context, val linearFeedListener:LinearFeedListener, val tag:String,val linearFeedStateManager:LinearFeedStateManager) : RecyclerListViewWrapper.RefreshAdapter<List<BaseFeed>, List<BaseFeed>>(adapterLoadingListener,context) {

    /**
     * Current rows. Every update assigns a new list rather than editing this one.
     */
    private var feeds:List<BaseFeed> = emptyList()
    /**
     * Maps adapter position to focus feed. rememberFocusFeed fills it, and markFollowed removes
     * one entry per match.
     */
    private val focusFeeds: SparseArray<BaseFocusFeed> = SparseArray()

    override fun onFootData(data: List<BaseFeed>?) {
        // null adds nothing.
        mergeFeeds(data)
    }

    /**
     * A null head result keeps the current list. A non-null one replaces it and redraws every row.
     */
    override fun onHeadData(data: List<BaseFeed>?) {
        setFeeds(data)
    }

    override fun getDataCount(): Int {
        return feeds.size
    }

    override fun getDataViewType(pos: Int): Int {
        return AdapterUtils.getViewType(feeds[pos])
    }

    override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        return AdapterUtils.createViewHolder(context, parent, viewType, linearFeedListener)
    }

    protected fun setFeeds(data: List<BaseFeed>?) {
        data?.also {
            feeds = it
            notifyDataSetChanged()
        }
    }


    fun updateFeeds(feeds: List<BaseFeed>,isRefresh:Boolean,hasMore:Boolean) {
        updateHeadData(feeds,isRefresh,hasMore)
    }

    /**
     * Example: if oldFeeds holds 10 and newFeeds 3 after filtering, the list grows to 13 and 3
     * rows are reported inserted starting at 10.
     */
    protected fun mergeFeeds(list: List<BaseFeed>?) {
        list?.also {
            if(it.isNotEmpty()) {
                // The copies let the filter work without touching feeds or the caller's list.
                val oldFeeds = ArrayList(feeds)
                val newFeeds = ArrayList(list)

                //从新数据中过滤
                FeedBeanHelper.filterDuplicates(oldFeeds, newFeeds)

                val oldSize = oldFeeds.size
                val newSize = newFeeds.size
                // If filtering leaves no new feeds, nothing changes and no insert is reported.
                if (newSize > 0) {
                    oldFeeds.addAll(newFeeds)

                    feeds = oldFeeds
                    notifyItemRangeInserted(oldSize, newSize)
                }
            }
        }

        // This runs on every call, even for null or empty input.
        WatchesPagerManager.getInstance().setFeeds(tag,feeds)
    }

    override fun bindDataViewHolder(viewHolder: FeedViewHolder?, position: Int) {

        val feed = feeds[position]
        // Only these three feed types bind in auto-play mode. Every other type binds without
        // playback.
        val config = when(feed) {
            is VideoFeed,is ImageFeed,is VoteFeed -> LinearShowConfig.CONFIG_AUTO_PLAY
            else -> LinearShowConfig.CONFIG_NO_PLAY
        }

        AdapterUtils.bindViewHolder(feed,viewHolder,linearFeedStateManager.getState(position) ,config)
    }

    fun rememberFocusFeed(recyclerView: RecyclerView ,v:View, baseFocusFeed:BaseFocusFeed) {
        // Throws a NullPointerException if v is not inside a row of recyclerView.
        recyclerView.findContainingViewHolder(v)!!.also { holder ->
            focusFeeds.put(holder.adapterPosition, baseFocusFeed)
        }
    }

    fun markFollowed(focusFeed:BaseFocusFeed, recyclerView: RecyclerView) {
        //查找对应的position
        val size = focusFeeds.size()
        // Matches by identity. The author is marked followed even when the row is off screen, and
        // only the first matching entry is removed.
        for(index in 0 until size) {
            val key = focusFeeds.keyAt(index)
            if(focusFeeds[key] === focusFeed) {
                focusFeed.author?.followed = true
                //在屏幕可见区域找到并更新
                recyclerView.findViewHolderForAdapterPosition(key)?.itemView?.also { view ->
                    view.findViewById<View>(R.id.focus_btn)?.also { btn ->
                        if(btn is LottieAnimationView) {
                            btn.playAnimation()
                        }
                    }
                }
                //不可见区域不需要更新
                focusFeeds.remove(key)
                break
            }
        }
    }
}
