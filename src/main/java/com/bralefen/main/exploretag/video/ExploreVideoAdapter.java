/*
 * Holds a flat list of feeds for a refreshable staggered list. Head data from the wrapper replaces
 * the whole list, and foot data appends only entries that are not already present. Rows are
 * created and bound through shared helpers keyed by each feed's view type. The adapter also
 * answers position lookups for a video scheduler. Its inner decoration asks the adapter whether a
 * cell starts a group or sits just before a text tag, so the decoration and the adapter must agree
 * on one list and one span layout.
 */
package com.bralefen.main.exploretag.video;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.exploretag.video.feed.VideoFeedInfo;
import com.bralefen.main.exploretag.video.feed.VideoFeedWithCard;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.VideoSchedulerManager;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.topic.adapter.ExploreCategoryItemTitleView;
import com.bralefen.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ExploreVideoAdapter extends RecyclerListViewWrapper.RefreshAdapter implements VideoSchedulerManager.VideoScheduler {

    /**
     * Backing list for every data row, and positions passed to the methods below index into it
     * directly. getFeeds returns this same list object, so changes made by callers alter what the
     * adapter shows.
     */
    private List<BaseFeed> feeds = new ArrayList<>();
    private ExploreTagStaggeredAdapter.Listener listener;

    public ExploreVideoAdapter(AdapterLoadingView.Listener l, String type, Context context) {
        super(l, context);
    }

    /**
     * Set this before the first rows are created, because createDataViewHolder gives each new
     * holder whatever listener is stored at that moment.
     */
    public void setListener5(ExploreTagStaggeredAdapter.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFootData(Object data) {
        // Foot data must be a VideoFeedData, and any other non-null type fails on this cast.
        appendFeeds((VideoFeedData) data);
    }

    @Override
    public void onHeadData(Object data) {
        // Head data must be a VideoFeedWithCard, and it replaces the whole list through
        // loadCardFeeds.
        loadCardFeeds((VideoFeedWithCard) data);
    }

    @Override
    public int getDataCount() {
        return feeds.size();
    }

    @Override
    public int getDataViewType(int position) {
        return FeedAdapter.getViewType(feeds.get(position));
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int dataViewType) {
        return AdapterUtils.createViewHolder(dataViewType, listener, context, parent);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes whenever rows are inserted above it.
        return position;
    }

    protected void loadCardFeeds(VideoFeedWithCard data) {
        // The list is left untouched only when nothing came back at all. If card info exists but
        // feed data is null, the list is cleared and stays empty, because card infos are never
        // added to it.
        if (data == null || (data.cardInfos == null && data.feedData == null)) {
            return;
        }
        VideoFeedData feedData = data.feedData;
        feeds.clear();
        if (feedData != null && feedData.feeds != null && feedData.feeds.data != null) {
            feeds.addAll(feedData.feeds.data);
        }
        // A full refresh is used because the list may have shrunk, grown or been reordered.
        notifyDataSetChanged();
    }

    public void replaceFeeds(VideoFeedInfo info) {
        feeds.clear();
        // Precondition: info and info.data must not be null, because both are used without a
        // check.
        feeds.addAll(info.data);
        notifyDataSetChanged();
    }

    protected void appendFeeds(VideoFeedData data) {
        if (data == null || data.feeds == null || CollectionUtils.isEmpty(data.feeds.data)) {
            return;
        }

        VideoFeedInfo feedInfo = data.feeds;
        // pos is the size before appending, which is also the index of the first new row.
        int pos = getDataCount();
        List<BaseFeed> newFeeds = feedInfo.data;
        // Entries already in the list are filtered out before appending, and count is measured
        // after the add. Example: with 20 rows and a fetched page of 20 that holds 3 repeats, pos
        // is 20 and the 17 new rows land at positions 20 to 36.
        FeedBeanHelper.removeDuplicates(feeds, newFeeds);
        this.feeds.addAll(newFeeds);

        int count = getDataCount() - pos;
        // No notification is sent when every fetched entry was a repeat.
        if (count > 0) {
            notifyItemRangeInserted(pos, count);
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int pos) {
        // Every row is bound with the DEFAULT show config, and its view type comes from the
        // wrapper's item type for that position.
        AdapterUtils.bindViewHolder(getItemViewType(pos), holder.itemView, feeds.get(pos), FeedGridView.ShowConfig.DEFAULT);
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    /**
     * 返回是否要加上间距
     */
    public boolean isLeadingFeed(int position, StaggeredGridLayoutManager.LayoutParams lp) {
        if (position < 0 || position >= feeds.size()) {
            return false;
        }
        if (!(feeds.get(position) instanceof BaseFeed)) {
            return false;
        }
        // Stepping back past the cell's span index, plus one more, reaches the cell before its
        // visual row. If that lands before the start of the list, or on a CardBean, the cell leads
        // its group. Example: position 5 in span 1 gives 3, so a CardBean at index 3 marks the
        // cell as leading.
        int previousPosition = position - lp.getSpanIndex() - 1;
        if (previousPosition < 0) {
            return true;
        }
        if ((Object) feeds.get(previousPosition) instanceof CardBean) {
            return true;
        }
        return false;
    }

    /**
     * 是否再加上间距
     */
    public boolean isNextItemTag(int position, StaggeredGridLayoutManager.LayoutParams lp, int count) {
        if (position < 0 || position >= feeds.size()) {
            return false;
        }
        if (!(feeds.get(position) instanceof BaseFeed)) {
            return false;

        }
        // Stepping forward by count, less the span index, reaches the cell just after this visual
        // row, provided spans fill in order. A String there means a tag follows. Example: with
        // count 2, position 7 in span 1 checks index 8, and so does position 6 in span 0.
        int nextPosition = position + count - lp.getSpanIndex();
        if (nextPosition >= feeds.size()) {
            return false;
        }
        if ((Object) feeds.get(nextPosition) instanceof String) {
            return true;
        }
        return false;
    }

    @Override
    public VideoFeed getFeedAt(int position) {
        // Out-of-range positions and rows that are not videos both give null, so the scheduler
        // must handle null.
        if (position < 0 || position >= feeds.size()) {
            return null;
        }
        Object feedOrTag = feeds.get(position);
        if (feedOrTag instanceof VideoFeed) {
            return (VideoFeed) feedOrTag;
        }
        return null;
    }


    /**
     * Non-static, so each decoration reads the enclosing adapter's list. The spanCount given here
     * is also the step that isNextItemTag uses.
     */
    public class ItemDecoration extends RecyclerListViewWrapper.StaggeredDecoration {

        public ItemDecoration(int horizontalWidth, int verticalWidth, int spanCount) {
            super(horizontalWidth, verticalWidth, spanCount);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Title views get no spacing at all, not even the base decoration's offsets.
            if (view instanceof ExploreCategoryItemTitleView) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            try {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                int position = parent.getChildAdapterPosition(view);
                // Cells whose params are not staggered get the ordinary base offsets.
                if (lp == null || !(lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
                    super.getItemOffsets(outRect, view, parent, state);
                    return;
                }
                StaggeredGridLayoutManager.LayoutParams staggeredLp = (StaggeredGridLayoutManager.LayoutParams) lp;
                boolean isLeadingFeed = isLeadingFeed(position, staggeredLp);
                boolean isNextItemTag = isNextItemTag(position, staggeredLp, spanCount);

                // A cell followed by a tag loses its bottom gap, so the tag sits flush beneath it.
                int bottom = bottomSpacing;
                if (isNextItemTag) {
                    bottom = 0;
                }
                if (isLeadingFeed || isNextItemTag) {
                    int column = staggeredLp.getSpanIndex();
                    // These rows get no top gap. Full-span cells get no side gaps. Edge columns
                    // take the outer edge on one side and half the gutter on the inner side, so
                    // two neighbouring cells together make one full gutter.
                    if (staggeredLp.isFullSpan()) {
                        outRect.set(0, 0, 0, bottom);
                    } else if (column == 0) {
                        outRect.set(leftEdge, 0, halfSpacing, bottom);
                    } else if (column == spanCount - 1) {
                        outRect.set(halfSpacing, 0, rightEdge, bottom);
                    } else {
                        outRect.set(halfSpacing, 0, halfSpacing, bottom);
                    }
                    return;
                }
            } catch (Exception e) {
            }


            // Reached by ordinary cells, and also after any exception in the block above, which is
            // swallowed.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
