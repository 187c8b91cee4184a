/*
 * Keeps the list of feed items shown by a refreshable profile list and builds and binds their
 * views. Refresh results replace the whole list through onHeadData, and paged results are appended
 * through onFootData with a ranged insert notification. A removed item is passed in through
 * onDataAdded and is matched by relateid. Binding goes to ProfileUtils, together with the
 * per-position state from an optional LinearFeedStateManager. Two inner decorations space items:
 * one for a staggered grid and one that draws one-pixel-high dividers for a linear list.
 */
package com.bralefen.profile.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.home.view.UploadHeaderView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class ReplayCollectionAdapter extends RecyclerListViewWrapper.RefreshAdapter{

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder goes through the typed bindViewHolder, so a holder that is not a
        // FeedViewHolder fails here with a ClassCastException.
        bindViewHolder((FeedViewHolder) holder, position);
    }

    @Override
    public void bindViewHolder(FeedViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
    }

    /**
     * The backing list. getFeeds returns this same instance, so changes made through it reach no
     * notify call.
     */
    private List<BaseFeed> feeds = new ArrayList<>();
    /**
     * Optional; while it is null, items are bound with a null state.
     */
    private LinearFeedStateManager stateManager;

    public ReplayCollectionAdapter(AdapterLoadingView.Listener listener,Context context,String sourceTag) {
        super(listener,context);
        mSourceTag = sourceTag;
    }

    @Override
    public int getDataCount() {
        return feeds != null? feeds.size():0;
    }

    @Override
    public int getDataViewType(int position) {
        BaseFeed feed = feeds.get(position);
        // The view type comes from the feed itself through FeedAdapter, and createDataViewHolder
        // turns it back into a holder.
        return FeedAdapter.getFeedViewType(feed);
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int type) {
        return AdapterUtils.createViewHolder(context, parent, type, listener);
    }

    @Override
    public void onHeadData(Object data) {
        // Refresh data must be a FocusData; any other type throws a ClassCastException.
        replaceFeeds((FocusData) data);
    }

    @Override
    public void onFootData(Object data) {
        appendFeeds((FocusData) data);
    }

    /**
     * When data or its feeds are null, the current list is kept but a full change is still
     * notified.
     */
    protected void replaceFeeds(FocusData data){
        if(data != null && data.feeds != null) {
            // Feeds are prepared before they are copied into the list, so bound items see the
            // prepared values.
            FeedBeanHelper.prepareFeeds(data.feeds);
            LivingLog.e("wzt-data", "refresh size:" + data.feeds.size());
            feeds.clear();
            feeds.addAll(data.feeds);
        }
        notifyDataSetChanged();
    }

    protected void appendFeeds(FocusData data){
        if(data != null && data.feeds != null)
        {
            // The existing list is passed together with the new page, so preparation can take the
            // items already held into account.
            FeedBeanHelper.prepareAppendedFeeds(feeds, data.feeds);
            LivingLog.e("wzt-data", "add size:" + data.feeds.size());
            if(data.feeds.size() > 0){
                // The insert starts at the old size. For example, with 10 items held and 5
                // arriving, positions 10 to 14 are announced.
                int pos = getDataCount();
                feeds.addAll(data.feeds);
                notifyItemRangeInserted(pos, data.feeds.size());
            }
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        // State is looked up by the same position used to fetch the feed.
        ProfileUtils.bindLinearFeed(getFeed(position),holder, stateManager != null ? stateManager.getState(position):null,null);
    }

    private BaseFeed getFeed(int position) {
        return feeds.get(position);
    }

    private LinearFeedListener listener;

    public void setFeedListener(LinearFeedListener listener) {
        this.listener = listener;
    }

    private String mSourceTag;

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    @Override
    public void onDataAdded(Object mDelete) {
        // The instanceof test also rejects null. Any other object is ignored.
        if(mDelete != null && mDelete instanceof BaseFocusFeed)
            removeFeed((BaseFocusFeed) mDelete);
    }
    /**删除直播回放的入口*/
    public void removeFeed(BaseFocusFeed feedItem) {
        if (feeds == null) return;

        if (feedItem == null || feedItem.relateid == null) return;

        // Only the first item with a matching relateid is removed, and its index is reported as
        // removed.
        String feedID = feedItem.relateid;
        for (int i = 0; i < feeds.size(); i++) {
            BaseFeed feed = feeds.get(i);
            if (feed != null) {
                if(feedID.equals(feed.relateid)) {
                    feeds.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
        // Once the last item is gone, a full refresh follows the single-item removal.
        if (feeds.size() == 0) {
            notifyDataSetChanged();
        }
    }

    public class ItemDecoration extends RecyclerListViewWrapper.StaggeredDecoration {

        public ItemDecoration(int halfSpacing, int bottomSpacing, int middleSpacing) {
            super(halfSpacing,bottomSpacing,middleSpacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // A position of -1 (RecyclerView.NO_POSITION) means the view is not bound, so it never
            // matches the last-item check.
            int pos = parent.getChildAdapterPosition(view);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            RecyclerView.Adapter adapter = parent.getAdapter();
            int count = 0;
            if (adapter != null) {
                count = adapter.getItemCount();
            }

            // The count is taken from the attached adapter, so the last adapter item gets no
            // spacing at all.
            if (pos != -1 && pos == count - 1) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            lp.getSpanIndex();
            // Full-span items get only bottom spacing. Other items get halfSpacing on each side,
            // so two neighbouring columns add up to one full gap.
            if(lp.isFullSpan()){
                outRect.set(0,0,0,bottomSpacing);
            }else{
                outRect.set(halfSpacing,0,halfSpacing,bottomSpacing);
            }
        }
    }

    public class LinearItemDecoration extends RecyclerView.ItemDecoration{

        /**
         * One dp, converted to pixels once for each decoration instance.
         */
        private int dividerHeight = DisplayUtils.dpToPx(1.0f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int last = getDataCount() - 1;
            // Header and loading views get no offset, and every other view gets dividerHeight
            // below it.
            if ((view instanceof UploadHeaderView) || (view instanceof AdapterLoadingView)) {
                outRect.set(0, 0, 0, 0);
            }else{
                outRect.set(0, 0,0, dividerHeight);
            }
        }
    }

    /**
     * Has to be set before items are bound to take effect, because bindDataViewHolder reads the
     * field at bind time.
     */
    public void setStateManager(LinearFeedStateManager stateManager){
        this.stateManager = stateManager;
    }
}
