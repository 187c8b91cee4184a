/*
 * Backs a two-column grid of hot feeds with a HotHeadBeanNew that onHeadData replaces and
 * onFootData extends page by page. Each item's view type, taken from AdapterUtils, picks the child
 * view built in createDataViewHolder, the view bound in bindDataViewHolder, and the span width set
 * in setupSpanSizeLookup. The negative-feedback methods remove or swap entries in that same list
 * and send the matching RecyclerView notifications. Attach and detach callbacks record when a view
 * appeared and report how long it stayed visible to DisplayStatisticRouter under tabName. Most
 * methods dereference data directly, so they expect a head load to have happened first.
 */
package com.bralefen.main.exploretag.hot;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.ActionFeed;
import com.bralefen.bean.ActivityBannerFeed;
import com.bralefen.bean.feed.BannerInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.exploretag.ScheduleHelperImpl;
import com.bralefen.main.exploretag.negativefeedback.NegativeFeedBackAdapterHelper;
import com.bralefen.main.exploretag.negativefeedback.NegativeFeedBackShowGuidManager;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.component.HotFeedGridView;
import com.bralefen.main.feed.stagged.grid.ActionFeedView;
import com.bralefen.main.feed.stagged.grid.ActivityFeedView;
import com.bralefen.main.feed.stagged.grid.GridFeedView;
import com.bralefen.main.feed.stagged.grid.HotFeedBigGridView;
import com.bralefen.main.statistic.DisplayStatisticRouter;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;

import java.util.List;

public class ExploreHotGridAdapter extends RecyclerListViewWrapper.RefreshAdapter implements ScheduleHelperImpl.FeedProvider, NegativeFeedBackAdapterHelper {
    private static final String LOG_TAG = "ExploreHotGridAdapter";
    private static final int SPAN_COUNT = 2;
    private static final int VISIBLE_MARGIN = 4;
    private HotHeadBeanNew data;
    private Listener listener;
    /**
     * Highest adapter position bound since the last browse report; -1 means nothing has been bound
     * yet.
     */
    private int maxBrowsePosition = -1;
    private final String tabName;
    private final GridLayoutManager layoutManager;
    private DisplayStatisticRouter statRouter = DisplayStatisticRouter.getInstance();

    /**
     * Adapter position of the item that shows the negative-feedback guide, or -1 when no guide is
     * due.
     */
    private int guidePosition = -1;
    private NegativeFeedBackShowGuidManager guidManager = NegativeFeedBackShowGuidManager.INSTANCE;

    ExploreHotGridAdapter(AdapterLoadingView.Listener refreshListener, Context context, GridLayoutManager layoutManager,
                          String tabName) {
        super(refreshListener, context);
        this.layoutManager = layoutManager;
        this.tabName = tabName;
    }

    @Override
    public int getDataCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public int getDataViewType(int position) {
        BaseFeed feed = data.getItem(position);
        return AdapterUtils.getViewType(feed);
    }

    public int getFeedViewType(BaseFeed feed) {
        return AdapterUtils.getViewType(feed);
    }

    public void setListener4(Listener listener) {
        this.listener = listener;
    }

    HotHeadBeanNew getData() {
        return data;
    }

    void setData(HotHeadBeanNew data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void pauseStatistics() {
        if (statRouter != null) {
            statRouter.enableUpload(tabName);
        }
    }

    /**
     * Removes the entry that is the very same object as obj (identity match), so an equal but
     * distinct object is not found and nothing changes.
     */
    @Override
    public void onDataAdded(Object obj) {
        if (obj != null) {
            int index = data.findDataPosition(obj);
            if (index >= 0 && index < data.size()) {
                data.removeAt(index);
                notifyItemRemoved(index);
            }
        }
    }

    @Override
    public BaseFeed getFeed(int index) {
        if (index >= 0 && index < data.size()) {
            return data.getItem(index);
        }
        return null;
    }

    @Override
    public boolean canSendNotLike(int index) {
        // Bounds are checked against getItemCount(), not getDataCount(), and the matching entry is
        // removed at once rather than only tested.
        if (index >= 0 && index < getItemCount()) {
            data.removeAt(index);
            notifyItemRemoved(index);
            return true;
        }
        return false;
    }

    /**
     * Looks for a replacement for position further down the list: it scans from the last data
     * index toward the visible area and returns the first entry with the same view type. For
     * example, with the last visible item at 5 and 20 entries, it checks 19 down to 10 and stops
     * before 9, so the replacement never comes from the 4 rows just below the screen.
     */
    @Override
    public int findFeedIndex(int position) {
        int begin = layoutManager.findLastVisibleItemPosition();
        int end = getDataCount();
        int viewType = getDataViewType(position);
        int visibleEnd = begin + VISIBLE_MARGIN;
        int dataEnd = end - 1;
        if (begin < end) {
            for (int i = dataEnd; i > visibleEnd; i--) {
                if (getDataViewType(i) == viewType) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean setFeedNotLiked(int notLikePosition, int targetPosition, boolean isLastFeed) {
        if (!isValidPosition(notLikePosition) || !isValidPosition(targetPosition)) {
            return false;
        }

        BaseFeed targetFeed = data.getItem(targetPosition);
        data.removeAt(notLikePosition);
        data.addAt(notLikePosition, targetFeed);

        notifyItemChanged(notLikePosition);

        if (isLastFeed) {
            data.removeAt(targetPosition);
            notifyItemRemoved(targetPosition);
        }

        return true;
    }

    private boolean isValidPosition(int position) {
        return position < getDataCount() && position >= 0;
    }

    @Override
    public BaseFocusFeed getFocusFeed(int position) {
        BaseFeed feed = getFeed(position);
        if (feed instanceof BaseFocusFeed) {
            return (BaseFocusFeed) feed;
        }
        return null;
    }

    @Override
    public boolean removeFeed(int position, BaseFeed feed) {
        if (!isValidPosition(position) || feed == null) {
            return false;
        }

        data.removeAt(position);
        data.addAt(position, feed);

        notifyItemChanged(position);
        return true;
    }

    @Override
    public BaseFeed findNextFeed(int startPosition, List<BaseFeed> candidates) {
        if (!isValidPosition(startPosition)
                || candidates == null || candidates.size() == 0) {
            return null;
        }

        int targetViewType = getDataViewType(startPosition);

        for (int i = 0; i < candidates.size(); i++) {
            BaseFeed next = candidates.get(i);
            if (getFeedViewType(next) == targetViewType) {
                return next;
            }
        }

        return null;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Types 0 to 3 share a square HotFeedGridView, and the full-width types get their own
        // views. Any other type inflates a plain layout, which bindDataViewHolder leaves unbound.
        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
                HotFeedGridView gridView = new HotFeedGridView(context);
                gridView.setMainTab(true);
                gridView.setListener(listener);
                gridView.setIsSquare(true);
                view = gridView;
                break;
            case 9: {
                FeedActivityView actView = new FeedActivityView(context);
                actView.setListener(listener);
                view = actView;
                break;
            }
            case 13:
                HotFeedBigGridView grid = new HotFeedBigGridView(context);
                grid.setListener(listener);
                view = grid;
                break;
            case 14:
                ActionFeedView action = new ActionFeedView(context);
                action.setListener(listener);
                view = action;
                break;
            case 15:
                ActivityFeedView activityView = new ActivityFeedView(context);
                activityView.setBannerListener(listener);
                view = activityView;
                break;
            default:
                View v = LayoutInflater.from(context).inflate(R.layout.feed_list_item_upgrade, parent, false);
                view = v;
                break;
        }
        return new FeedViewHolder(view);
    }

    @Override
    public void onHeadData(Object obj) {
        bindHeadBean((HotHeadBeanNew) obj);
    }

    /**
     * The browse depth is reported before the empty check, so even an empty reload closes the
     * previous browse session. An empty head keeps the old data on screen.
     */
    protected void bindHeadBean(HotHeadBeanNew headBean) {
        reportTabBrowse();

        if (headBean == null
                || headBean.focusData == null
                || headBean.focusData.feeds == null
                || headBean.focusData.feeds.size() <= 0) {
            return;
        }

        data = headBean;


        List<BaseFeed> feeds = data.getFeeds();
        if (feeds != null) {
            // Shares the whole current list with WatchesPagerManager under this tab, so another
            // screen can page through the same feeds.
            WatchesPagerManager.getInstance().setFeeds(tabName, feeds);
        }


        // The guide goes on the second regular feed cell (types 0 to 3). Banners and full-width
        // items are skipped when counting.
        if (guidManager.shouldShowGuide()) {
            guidePosition = findSecondFeedPosition();
        } else {
            guidePosition = -1;
        }

        notifyDataSetChanged();

    }

    /**
     * For example, types [9, 0, 13, 2] give feed cells at 1 and 3, so this returns 3. It returns
     * -1 when fewer than two feed cells exist.
     */
    private int findSecondFeedPosition() {
        int dataCount = getDataCount();
        int feedCount = 0;

        for (int i = 0; i < dataCount; i++) {
            int type = getDataViewType(i);
            boolean isFeedView = type == 0
                    || type == 1
                    || type == 3
                    || type == 2;

            if (isFeedView) {
                feedCount += 1;
                if (feedCount == 2) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public void onFootData(Object obj) {
        appendFocusData((FocusData) obj);
    }

    /**
     * Appending needs a loaded head. Because HotHeadBeanNew.append deduplicates, added can be
     * smaller than the page size or zero, and only the rows actually added are announced as
     * inserted.
     */
    protected void appendFocusData(FocusData feedData) {
        if (data == null) {
            return;
        }

        if (feedData == null || feedData.feeds == null || feedData.feeds.size() <= 0) {
            return;
        }

        int begin = getDataCount();
        data.append(feedData);
        int added = data.size() - begin;

        if (added > 0) {
            List<BaseFeed> feeds = data.getFeeds();
            if (feeds != null) {
                WatchesPagerManager.getInstance().setFeeds(tabName, feeds);
            }

            notifyItemRangeInserted(begin, added);
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        // Tracks the deepest position ever bound, for the browse-depth event sent by
        // reportTabBrowse.
        if (position > maxBrowsePosition) {
            maxBrowsePosition = position;
        }

        int viewType = getDataViewType(position);
        final View view = holder.itemView;

        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
                BaseFocusFeed feed = (BaseFocusFeed) data.getItem(position);
                final HotFeedGridView gridView = (HotFeedGridView) view;
                gridView.bindFeed(feed);
                // Shows the guide for 3000 ms on the chosen cell and clears the manager's flag, so
                // later head loads leave guidePosition at -1.
                if (position == guidePosition) {
                    gridView.setGuideVisible(true);
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setGuideVisible(false);
                        }
                    }, 3000);
                    guidManager.setShouldShow(false);
                }
                break;
            case 9:
                BaseFeed baseFeed = data.getItem(position);
                BannerInfo banner = (BannerInfo) baseFeed;
                FeedActivityView actView = (FeedActivityView) view;
                actView.bindBanner(banner);
                break;
            case 13:
                BaseFeed hotFeed = data.getItem(position);
                LiveFeed grid = (LiveFeed) hotFeed;
                HotFeedBigGridView bigGridView = (HotFeedBigGridView) view;
                bigGridView.bindFeed(grid);
                break;
            case 14:
                BaseFeed actionFeed = data.getItem(position);
                ActionFeed action = (ActionFeed) actionFeed;
                ActionFeedView actionFeedView = (ActionFeedView) view;
                actionFeedView.bindFeed(action);
                break;
            case 15:
                BaseFeed activityFeed = data.getItem(position);
                ActivityBannerFeed item = (ActivityBannerFeed) activityFeed;
                ActivityFeedView activityFeedView = (ActivityFeedView) view;
                activityFeedView.bindFeed(item);
                break;
            default:
                break;
        }
    }

    /**
     * Every full-width type returns the whole SPAN_COUNT of 2, and every other type fills one
     * column. Type 0 spans both columns only when its feed's styleClass is 1. Integer.MAX_VALUE is
     * also given full width.
     */
    void setupSpanSizeLookup() {
        layoutManager.setSpanCount(SPAN_COUNT);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = getItemViewType(position);
                switch (viewType) {
                    case 1:
                    case 2:
                    case 3: {
                        return 1;
                    }
                    case 0: {
                        BaseFeed baseFeed = data.getItem(position);
                        if (baseFeed.styleClass == 1) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                    // full-width items
                    case 13:
                    case 9:
                    case 14:
                    case 15:
                    case Integer.MAX_VALUE:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        final FeedViewHolder h = (FeedViewHolder) holder;
        onItemAttached(h);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        final FeedViewHolder vh = (FeedViewHolder) holder;
        reportViewDetached(vh);
    }

    /**
     * markUpdateTime stamps the start of the visible interval that reportViewDetached later
     * closes. The appear report is posted so it runs after the current layout pass.
     */
    @Override
    public void onItemAttached(FeedViewHolder holder) {
        super.onItemAttached(holder);
        holder.markUpdateTime();
        LivingLog.e(LOG_TAG, "onViewAttachedToWindow");
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                statRouter.processAppear(tabName, holder.itemView);
            }
        });
    }

    /**
     * Reports visible time as the interval from the holder's last update time to now, under this
     * tab's name.
     */
    public void reportViewDetached(@NonNull FeedViewHolder vh) {
        super.onViewDetachedFromWindow(vh);
        long end = System.currentTimeMillis();
        long start = vh.getLastUpdateTime();
        statRouter.reportDisplay(start, end, tabName, vh.itemView);
        LivingLog.e(LOG_TAG, "onViewDetachedFromWindow");
    }

    /**
     * A depth of 0 (only the first item bound) or -1 sends nothing. The counter is reset either
     * way, so each report covers one session.
     */
    private void reportTabBrowse() {
        if (maxBrowsePosition > 0) {
            EventAgentWrapper.onLiveTabBrowse(context, tabName, maxBrowsePosition);
        }
        maxBrowsePosition = -1;
    }

    /**
     * Closes the visible interval of every attached FeedViewHolder, then releases the router for
     * this tab and sends the browse depth. A null RecyclerView skips the per-child reports but
     * still does both final steps.
     */
    public void reportAllDisplays(boolean active, RecyclerView rv) {
        int childCount;

        if (rv != null) {
            childCount = rv.getChildCount();
        } else {
            childCount = 0;
        }

        for (int i = 0; i < childCount; i++) {
            View child = rv.getChildAt(i);
            RecyclerView.ViewHolder vh = rv.getChildViewHolder(child);
            if (vh instanceof FeedViewHolder) {
                FeedViewHolder h = (FeedViewHolder) vh;
                long end = System.currentTimeMillis();
                long start = h.getLastUpdateTime();
                statRouter.reportDisplay(start, end, tabName, h.itemView);
            }
        }
        statRouter.release(tabName, active);
        reportTabBrowse();
    }

    public void resumeStatistics() {
        if (statRouter != null) {
            statRouter.flush(tabName);
        }
    }

    public interface Listener extends ActivityView.Listener
            , FeedActivityView.Listener
            , HotFeedGridView.Listener
            , ActionFeedView.Listener
            , GridFeedView.Listener
            , HotFeedBigGridView.Listener {
    }

    /**
     * Draws 1-pixel gaps: full-width items get only a bottom gap, the left column gets right and
     * bottom gaps, and the right column gets left and bottom gaps. For example, with 2 spans a
     * one-span item at span index 1 gets (1, 0, 0, 1). Items whose adapter position is NO_POSITION
     * get no offsets.
     */
    public class GridNewItermDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
            int childPosition = parent.getChildAdapterPosition(view);
            if (childPosition == RecyclerView.NO_POSITION) {
                return;
            }
            int spanCount = layoutManager.getSpanCount();
            int controlSize = spanSizeLookup.getSpanSize(childPosition);
            boolean isWrapSmall = spanCount == 1 || controlSize == spanCount;
            int spanIndex = spanSizeLookup.getSpanIndex(childPosition, spanCount);
            if (isWrapSmall) {
                outRect.set(0, 0, 0, 1);
            } else if (spanIndex == 0) {
                outRect.set(0, 0, 1, 1);
            } else if (spanIndex == spanCount - 1) {
                outRect.set(1, 0, 0, 1);
            }
        }
    }

}
