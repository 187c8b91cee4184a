/*
 * A RecyclerView adapter for a staggered grid feed: it maps each StaggeredFeedItem subtype to a
 * view type, creates a matching holder and binds it with the shared listener. Data arrives through
 * onHeadData, which replaces the list with a copy, through onFootData, which appends only new
 * items, and through setFeedList or clearItems; each of these notifies the adapter. The inner
 * ItemDecoration reads the adapter's items through isUnderCard and isAboveSectionTitle to change
 * spacing next to cards and section titles, and otherwise uses the base decoration. Top-level
 * helpers build a FeedGridViewClass from a feed item and mark a view full-span.
 */
package com.bralefen.staggeredfeed

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup
import com.bralefen.feed.list.formatCountWithUnit
import com.bralefen.feed.stagged.FeedGridViewClass
import com.bralefen.feed.stagged.FeedGridViewV2
import com.bralefen.feed.stagged.FeedGridViewWithTitle
import com.bralefen.feed.stagged.StaggeredActivityView
import com.bralefen.feed.stagged.StaggeredSectionTitleView
import com.bralefen.main.explore.activity.ActivityView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper

class StaggeredFeedAdapter(val listener: StaggeredAdapterListener,
                           loadingClickListener: AdapterLoadingView.Listener,
                           context: Context) : PluginedAdapter<List<StaggeredFeedItem>, List<StaggeredFeedItem>>(loadingClickListener, context) {

    /**
     * Replaced as a whole on every update rather than changed in place. The decoration helpers
     * index into this list by adapter position.
     */
    private var items: List<StaggeredFeedItem> = ArrayList()

    override fun getDataCount(): Int = items.size

    override fun getDataViewType(position: Int): Int {
        val item = items[position]
        // This when has no else branch, so it compiles only while these cases cover every
        // StaggeredFeedItem subtype. A new subtype needs a branch here. A BaseFeedItem is split
        // into two view types by useBottomTitle.
        return when (item) {
            is Cards -> TYPE_CARD
            is BaseFeedItem -> if (item.useBottomTitle) TYPE_FEED_WITH_TITLE else TYPE_FEED
            is ActivityItem -> TYPE_ACTIVITY
            is SectionTitle -> TYPE_SECTION_TITLE
        }
    }


    override fun createDataViewHolder(parent: ViewGroup?,
                                      viewType: Int): FeedViewHolder {
        // Any view type not listed here gets a holder around a blank View.
        return when(viewType)  {
            TYPE_CARD -> CardViewHolder(ActivityView(context))
            TYPE_FEED -> StaggeredFeedViewHolder(FeedGridViewV2(context))
            TYPE_FEED_WITH_TITLE -> StaggeredFeedWithTitleViewHolder(FeedGridViewWithTitle(context))
            TYPE_ACTIVITY -> StaggeredActivityViewHolder(StaggeredActivityView(context))
            TYPE_SECTION_TITLE -> StaggeredSectionTitleViewHolder(StaggeredSectionTitleView(context))
            else  -> FeedViewHolder(View(context))
        }
    }

    override fun onHeadData(list: List<StaggeredFeedItem>?) {
        if (list == null) {
            return
        }
        items = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun onFootData(list: List<StaggeredFeedItem>?) {
        if (list == null) {
            return
        }
        // Taken before the list is replaced, so it is both the start of the inserted range and the
        // base for the count.
        val lastCount = items.size
        // Drops duplicates within list, then every element equal to one already shown. Example:
        // items [A, B] and list [B, C, C] give distinct [B, C], minus items gives [C], so items
        // becomes [A, B, C], lastCount is 2 and count is 1.
        items = items + (list.distinct() - items)
        val count = items.size - lastCount
        // When every incoming item was already present, no notification is sent.
        if (count > 0) {
            notifyItemRangeInserted(lastCount, count)
        }
    }

    /**
     * Binds only when the holder type and item type match. On a mismatch the holder is left as it
     * was. A section title is bound without the listener.
     */
    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        val item = items[position]
        if (holder is CardViewHolder && item is Cards) {
            holder.bind(item, listener)
        } else if (holder is StaggeredFeedViewHolder && item is BaseFeedItem) {
            holder.bind(item, listener)
        } else if (holder is StaggeredFeedWithTitleViewHolder && item is BaseFeedItem) {
            holder.bind(item, listener)
        }else if (holder is StaggeredActivityViewHolder && item is ActivityItem) {
            holder.bind(item, listener)
        } else if (holder is StaggeredSectionTitleViewHolder && item is SectionTitle) {
            holder.bind(item)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // After the base handling, any AbstractStaggeredViewHolder gets bindData; for the activity
        // holder this drops its listener.
        super.onViewRecycled(holder)
        (holder as? AbstractStaggeredViewHolder)?.bindData()
    }

    inner class ItemDecoration(spacing: Int,
                               bottomSpacing: Int,
                               spanCount: Int) : RecyclerListViewWrapper.StaggeredDecoration(spacing, bottomSpacing, spanCount) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // ActivityView is the view that card items use, and it gets no spacing on any side.
            if (view is ActivityView) {
                outRect.set(0, 0, 0, 0)
                return
            }
            // Any exception thrown while working out the special cases falls through to the base
            // decoration below.
            try {
                val layoutParams = view.layoutParams
                val position = parent.getChildAdapterPosition(view)
                // A section title at position 0 gets only top spacing.
                if (parent.getChildViewHolder(view) is StaggeredSectionTitleViewHolder
                        && position == 0) {
                    outRect.set(0, bottomSpacing, 0, 0)
                    return
                }
                if (layoutParams != null && layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                    // Example: a feed item whose row sits right below a card gets bottomSpacing on
                    // top. If a section title is in the next row, its bottom spacing drops to 0.
                    val underCard = isUnderCard(position, layoutParams)
                    val aboveSectionTitle = isAboveSectionTitle(position, layoutParams, spanCount)
                    val bottom = if (aboveSectionTitle) 0 else bottomSpacing
                    val top = if (underCard) bottomSpacing else 0
                    // An item that is neither under a card nor above a title keeps the base
                    // decoration's offsets.
                    if (underCard || aboveSectionTitle) {
                        val lp: StaggeredGridLayoutManager.LayoutParams = layoutParams
                        val spanIndex = lp.spanIndex
                        // When lp.isFullSpan is true, there are no side insets. Otherwise edge columns
                        // get the outer edge plus half the gap, and inner columns get half on both
                        // sides.
                        if (lp.isFullSpan) {
                            outRect.set(0, top, 0, bottom)
                        } else if (spanIndex == 0) {
                            outRect.set(leftEdge, top, halfSpacing, bottom)
                        } else if (spanIndex == spanCount - 1) {
                            outRect.set(halfSpacing, top, rightEdge, bottom)
                        } else {
                            outRect.set(halfSpacing, top, halfSpacing, bottom)
                        }
                        return
                    }
                }
            } catch (e: Exception) {
            }
            super.getItemOffsets(outRect, view, parent, state)
        }
    }

    /**
     * Returns true only for a feed or activity item at a valid position whose item at position
     * minus spanIndex minus one is Cards. Other item types and positions outside the list give
     * false.
     */
    fun isUnderCard(position: Int, layoutParams: StaggeredGridLayoutManager.LayoutParams): Boolean {
        if (position >= 0 && position < items.size) {
            val item = items[position]
            if (item is BaseFeedItem || item is ActivityItem) {
                // With position 5 and spanIndex 1, previousIndex is 3. A negative index counts
                // as under a card.
                val previousIndex = position - layoutParams.spanIndex - 1
                return if (previousIndex < 0) {
                    true
                } else {
                    items[previousIndex] is Cards
                }
            }
        }
        return false
    }

    /**
     * Returns true only for a feed or activity item at a valid position whose item at position
     * plus spanCount minus spanIndex is a SectionTitle. Other item types and positions outside the
     * list give false.
     */
    fun isAboveSectionTitle(position: Int, layoutParams: StaggeredGridLayoutManager.LayoutParams, spanCount: Int): Boolean {
        if (position >= 0 && position < items.size) {
            val item = items[position]
            if (item is BaseFeedItem || item is ActivityItem) {
                // With position 7, spanCount 2 and spanIndex 1, index 8 is checked. An index
                // past the end means no title below.
                var targetIndex = position + spanCount
                targetIndex -= layoutParams.spanIndex
                return if (targetIndex >= items.size) {
                    false
                } else {
                    items[targetIndex] is SectionTitle
                }
            }
        }
        return false
    }

    /**
     * Keeps the caller's list object, unlike onHeadData, which copies. hasMore and isLoadingMore are
     * set before the full refresh.
     */
    fun setFeedList(feedList: List<StaggeredFeedItem>,
                    hasMore: Boolean,
                    isLoadingMore: Boolean) {
        this.items = feedList
        this.hasMore = hasMore
        this.isLoadingMore = isLoadingMore
        notifyDataSetChanged()
    }

    fun clearItems() {
        // hasMore and isLoadingMore keep their current values.
        this.items = emptyList()
        notifyDataSetChanged()
    }

    companion object {
        /**
         * View type ids returned by getDataViewType and matched again in createDataViewHolder.
         * They must stay distinct.
         */
        const val TYPE_CARD = 1
        const val TYPE_FEED = 2
        const val TYPE_FEED_WITH_TITLE = 3
        const val TYPE_ACTIVITY = 4
        const val TYPE_SECTION_TITLE = 5
    }
}

/**
 * The fifth argument is the title only when showAuthor is false, the feed is a game and its title
 * is non-empty; otherwise it is the author name. Example: a game with an empty title shows
 * authorName.
 */
fun toGridViewClass(feed: BaseFeedItem, showAuthor: Boolean = false): FeedGridViewClass {
    return FeedGridViewClass(feed.coverImage,
        feed.corner_full,
        feed.rtop,
        feed.watchCount.formatCountWithUnit(),
        if (showAuthor==false && feed.isGame && feed.title.length>0) feed.title else feed.authorName,
        feed.cornerImage,
        feed.cornerText,
        feed.relatedId,
        feed.width,
        feed.height)
}

fun setFullSpan(view: View) {
    // Params of any other type count as missing and are replaced with MATCH_PARENT width and
    // WRAP_CONTENT height before it is set full-span.
    var layoutParams = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
    if (layoutParams == null) {
        layoutParams = StaggeredGridLayoutManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Only new params are assigned to the view. Existing StaggeredGridLayoutManager params are
        // changed in place below.
        view.layoutParams = layoutParams
    }
    layoutParams.isFullSpan = true
}
