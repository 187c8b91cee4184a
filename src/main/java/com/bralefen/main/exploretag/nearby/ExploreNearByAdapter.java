/*
 * Shows the nearby feed in a staggered grid and records how long each card stays on screen. Head
 * pages from the loader replace the list through onHeadData, and foot pages append through
 * onFootData. Both keep three lists in step: feeds, the items list that positions index into, and
 * the WatchesPagerManager copy stored under sourceTag. Attach and detach callbacks stamp each
 * holder's time and report the time it was shown to DisplayStatisticRouter. pauseStatistic,
 * resumeStatistic and reportVisibleItems let the host drive the statistics for the whole screen.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.statistic.DisplayStatisticRouter;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现-附近-动态列表
 */
public class ExploreNearByAdapter extends RecyclerListViewWrapper.RefreshAdapter {
    private final static String TAG = "ExploreNearByAdapter";

    /**
     * View type returned for any String entry in items, set near the top of the int range.
     */
    private final int footerType = Integer.MAX_VALUE - 2;

    private final StaggeredViewListener viewListener;

    private DisplayStatisticRouter statisticRouter = DisplayStatisticRouter.getInstance();
    /**
     * Key under which this list registers its feeds with WatchesPagerManager and its display
     * events with the statistics router.
     */
    private final String sourceTag;
    private final boolean enableStatistics;

    private List<BaseFeed> feeds = new ArrayList<>();
    /**
     * Positions index this list, which is a raw List; in the shown code it receives the same feed
     * objects as feeds, in the same order.
     */
    private List items = new ArrayList();

    @Override
    public void onHeadData(Object o) {
        // The loader delivers the head page wrapped in FocusWithPengpeng and foot pages as bare
        // FocusData, so the two casts differ.
        replaceFeeds(((ExploreNearbyDataLoader.FocusWithPengpeng) o));
    }

    @Override
    public void onFootData(Object o) {
        appendFocusData((FocusData) o);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onItemAttached((FeedViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onViewHolderDetached((FeedViewHolder) holder);
    }

    public ExploreNearByAdapter(AdapterLoadingView.Listener listener, Context context,
                                CityIconHorizonView.Listener cityIconHorizonListener, StaggeredViewListener viewListener,
                                String name,
                                boolean enableLocationField) {
        super(listener, context);
        this.viewListener = viewListener;
        this.sourceTag = name;
        this.enableStatistics = enableLocationField;
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Any String entry gets footerType, and every other entry is cast to BaseFeed and typed by
        // FeedAdapter.
        if (items.get(position) instanceof String) {
            return footerType;
        }
        return FeedAdapter.getFeedViewType(((BaseFeed) items.get(position)));
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return AdapterUtils.createViewHolder(viewType, viewListener, context, parent);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        // The view type is recomputed from the item, so AdapterUtils binds the layout that
        // createDataViewHolder built for that type.
        AdapterUtils.bindViewHolder(getDataViewType(position), holder.itemView, (BaseFeed) items.get(position), FeedGridView.ShowConfig.DISTANCE);
    }

    protected void replaceFeeds(ExploreNearbyDataLoader.FocusWithPengpeng focusWithPengpeng) {
        if (focusWithPengpeng == null)
            return;
        // A null payload returns above and leaves the list as it is, but a payload with no feeds
        // still clears items and shows an empty list.
        items.clear();
        if (focusWithPengpeng.focusData != null && focusWithPengpeng.focusData.feeds != null) {
            FocusData focusData = focusWithPengpeng.focusData;
            // feeds now refers to the response's own list, so later appends grow that same list.
            feeds = focusData.feeds;
            items.addAll(feeds);
            WatchesPagerManager.getInstance().setFeeds(sourceTag, feeds);
        }
        notifyDataSetChanged();
    }

    protected void appendFocusData(FocusData focusData) {
        if (focusData == null || focusData.feeds == null)
            return;
        // Read before appending: with 20 items shown and 10 new feeds, rows 20 to 29 are
        // announced.
        int startPos = getDataCount();

        FeedBeanHelper.removeDuplicates(feeds, focusData.feeds);
        // The inserted count is read after removeDuplicates, from the same list that both addAll
        // calls use, so the notified range matches what was added.
        feeds.addAll(focusData.feeds);
        items.addAll(focusData.feeds);
        WatchesPagerManager.getInstance().appendFeeds(sourceTag, focusData.feeds);
        notifyItemRangeInserted(startPos, focusData.feeds.size());
    }

    /**
     * Calls enableUpload on the router for sourceTag, while resumeStatistic calls flush.
     */
    public void pauseStatistic() {
        if (statisticRouter != null) {
            statisticRouter.enableUpload(sourceTag);
        }
    }

    /**
     * For each attached child that holds a FeedViewHolder, reports the time from its last
     * markUpdateTime to now. It then releases the router's data for sourceTag with the given flag,
     * and does so even when recyclerView is null.
     */
    public void reportVisibleItems(boolean reportDisplayEvent, RecyclerView recyclerView) {
        if (recyclerView != null) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder != null && viewHolder instanceof FeedViewHolder) {
                    FeedViewHolder holder = (FeedViewHolder) viewHolder;
                    long currentTime = System.currentTimeMillis();
                    long startTime = holder.getLastUpdateTime();
                    statisticRouter.reportDisplay(startTime, currentTime, sourceTag, holder.itemView);
                }
            }
        }
        statisticRouter.release(sourceTag, reportDisplayEvent);
    }

    public void resumeStatistic() {
        if (statisticRouter != null) {
            statisticRouter.flush(sourceTag);
        }
    }

    @Override
    public void onItemAttached(final FeedViewHolder holder) {
        super.onItemAttached(holder);
        // This stamp starts the display span that onViewHolderDetached or reportVisibleItems later
        // report.
        holder.markUpdateTime();
        LivingLog.e(TAG, "onViewAttachedToWindow");
        // Posted to the view's queue, so the appear check runs after this attach callback has
        // returned.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                statisticRouter.processAppear(sourceTag, holder.itemView);
            }
        });
    }

    public void onViewHolderDetached(FeedViewHolder holder) {
        // Calls the base detach directly, then reports the span from the attach stamp to now as
        // this card's display time.
        super.onViewDetachedFromWindow(holder);
        long currentTime = System.currentTimeMillis();
        long startTime = holder.getLastUpdateTime();
        statisticRouter.reportDisplay(startTime, currentTime, sourceTag, holder.itemView);
        LivingLog.e(TAG, "onViewDetachedFromWindow");
    }

    private void setFullSpan(View view) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }
        lp.setFullSpan(true);
    }

    public class ItemDecoration extends RecyclerListViewWrapper.StaggeredDecoration {
        public ItemDecoration(int gapPx, int headerPx, int footerPx) {
            super(gapPx, headerPx, footerPx);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The city icon row gets no gap, and every other item gets the staggered gaps from the
            // base decoration.
            if (view instanceof CityIconHorizonView) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
