/*
 * Feeds a two-column staggered RecyclerView with one city's explore content, held in a Container.
 * Position 0 is the header (city icon plus cards), String entries are full-width section titles,
 * and BaseFeed entries are feed cells created and bound through AdapterUtils. onHeadData rebuilds
 * the container from a refresh result and onFootData appends one load-more page; both also hand
 * the feeds to WatchesPagerManager under the rank name. Attach and detach callbacks stamp each
 * holder and report appearance and display time to DisplayStatisticRouter. Binding tracks the
 * furthest position reached, which flushBrowseRecord reports as a browse event.
 */
package com.bralefen.main.exploretag.city;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.exploretag.CategoryBeanWithCard;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.exploretag.ScheduleHelperImpl;
import com.bralefen.main.exploretag.nearby.CityIconManager;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.statistic.DisplayStatisticRouter;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.topic.adapter.ExploreCategoryItemTitleView;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.topic.model.category.Feeds;

import java.util.List;

public class ExploreCityAdapter extends RecyclerListViewWrapper.RefreshAdapter implements ScheduleHelperImpl.FeedProvider {
    /**
     * Both special view types sit near Integer.MAX_VALUE, and createDataViewHolder checks them
     * before falling through to AdapterUtils, so a feed type equal to either would be built as a
     * title or header.
     */
    public final int TITLE_VIEW_TYPE = Integer.MAX_VALUE - 3;
    public int defaultViewType = -1;
    public static final int HEADER_VIEW_TYPE = Integer.MAX_VALUE - 1;
    private boolean isFirstLoad = true;
    /**
     * Highest data position bound since the last flush; -1 means nothing is recorded.
     */
    private int maxBrowsePosition = -1;
    private final String rankName;
    private DisplayStatisticRouter statisticRouter = DisplayStatisticRouter.getInstance();

    /**
     * Shared with saved state: the fragment stores it via getContainer and restores it via
     * setContainer, while replaceWithCards resets it in place.
     */
    private ExploreTagStaggeredAdapter.Container dataContainer = new ExploreTagStaggeredAdapter.Container();
    private ExploreCityHeader.Listener headerListener;
    public CityIconManager.CityIconBean cityIcon;
    public StaggeredViewListener viewListener;

    public ExploreCityAdapter(AdapterLoadingView.Listener loadingListener, Context context, String rankName, CityIconManager.CityIconBean cityIcon) {
        super(loadingListener, context);
        // Default listener; setViewListener replaces it, and only holders created after that get
        // the new one.
        viewListener = new StaggeredFeedViewListenerImpl(context, rankName, Events.VideoFrom.COMMON_TWO_COLUMN.name());
        this.rankName = rankName;
        this.cityIcon = cityIcon;
    }

    public void setHeaderListener(ExploreCityHeader.Listener headerListener) {
        this.headerListener = headerListener;
    }

    public void setCityIcon(CityIconManager.CityIconBean cityIcon) {
        this.cityIcon = cityIcon;
    }

    @Override
    public void onFootData(Object categoryInfo) {
        CategoryBean categoryBean = (CategoryBean) categoryInfo;
        appendCategory(categoryBean);
    }

    @Override
    public void onHeadData(Object categoryInfo) {
        CategoryBeanWithCard categoryBean = (CategoryBeanWithCard) categoryInfo;
        replaceWithCards(categoryBean);
    }

    @Override
    public int getDataCount() {
        // setContainer can store null, so the count falls back to 0 rather than throwing.
        if (dataContainer == null) {
            return 0;
        }
        return dataContainer.size();
    }

    @Override
    public int getDataViewType(int dataPosition) {
        Object item = dataContainer.get(dataPosition);
        if (dataPosition == 0) {
            return HEADER_VIEW_TYPE;
        } else if (item instanceof String) {
            return TITLE_VIEW_TYPE;
        } else if (item instanceof BaseFeed) {
            return AdapterUtils.getViewType((BaseFeed) item, false);
        }
        return defaultViewType;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TITLE_VIEW_TYPE) {
            View categoryItemView = LayoutInflater.from(context).inflate(R.layout.explore_category_item_title_view, parent, false);
            return new FeedViewHolder(categoryItemView);
        } else if (viewType == HEADER_VIEW_TYPE) {
            ExploreCityHeader header = new ExploreCityHeader(context);
            header.setListener(headerListener);
            return new FeedViewHolder(header);
        }
        return AdapterUtils.createViewHolder(viewType, viewListener, context, parent, null);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onItemAttached((FeedViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onFeedDetached((FeedViewHolder) holder);
    }

    @Override
    public void onItemAttached(final FeedViewHolder viewHolder) {
        super.onItemAttached(viewHolder);
        // The attach time stamped here is the start of the display interval later read by
        // onFeedDetached and reportVisibleFeeds.
        viewHolder.markUpdateTime();
        // Posted to the view's queue so processAppear runs after the current attach and layout
        // work rather than during it.
        viewHolder.itemView.post(new Runnable() {
            @Override
            public void run() {
                statisticRouter.processAppear(rankName, viewHolder.itemView);
            }
        });
    }

    public void onFeedDetached(FeedViewHolder holder) {
        // Calls the superclass method directly because this class's onViewDetachedFromWindow
        // forwards here; calling the override instead would recurse.
        super.onViewDetachedFromWindow(holder);
        long currentTime = System.currentTimeMillis();
        long updateTime = holder.getLastUpdateTime();
        statisticRouter.reportDisplay(updateTime, currentTime, rankName, holder.itemView);
    }

    /**
     * Visible holders get no detach callback when the screen is torn down, so their intervals
     * (attach time to now) are reported here before the router is released with the upload flag.
     */
    public void reportVisibleFeeds(boolean upload, RecyclerView recyclerView) {
        flushBrowseRecord();
        if (recyclerView != null) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (holder != null && holder instanceof FeedViewHolder) {
                    FeedViewHolder feedHolder = (FeedViewHolder) holder;
                    long currentTime = System.currentTimeMillis();
                    long updateTime = feedHolder.getLastUpdateTime();
                    statisticRouter.reportDisplay(updateTime, currentTime, rankName, feedHolder.itemView);
                }
            }
        }
        statisticRouter.release(rankName, upload);
    }

    public void setContainer(ExploreTagStaggeredAdapter.Container container) {
        this.dataContainer = container;
        notifyDataSetChanged();
    }

    public ExploreTagStaggeredAdapter.Container getContainer() {
        return dataContainer;
    }

    protected void appendCategory(CategoryBean categoryInfo) {
        if (categoryInfo == null || categoryInfo.sections == null || categoryInfo.sections.size() == 0) {
            return;
        }
        // The count is taken before appending so the inserted range starts at the old end: with 21
        // items and 20 appended, the range is (21, 20).
        int oldCount = getDataCount();
        // Only the first section of the page is appended; any further sections in the response are
        // ignored.
        List list = dataContainer.append(categoryInfo.sections.get(0));
        int addedCount = list == null ? 0 : list.size();

        if (addedCount > 0) {
            notifyItemRangeInserted(oldCount, addedCount);
            WatchesPagerManager.getInstance().appendFeeds(this.rankName, list);
        }
    }

    protected void replaceWithCards(CategoryBeanWithCard categoryBeanWithCard) {
        // The pending browse depth is reported before the data is replaced, since the old
        // positions stop meaning anything afterwards.
        flushBrowseRecord();
        CategoryBean categoryInfo = categoryBeanWithCard.categoryBean;
        List<CardInfo> cardInfos = categoryBeanWithCard.cardInfos;
        List<Feeds> oldFeeds = categoryInfo == null ? null : categoryInfo.sections;
        dataContainer.reset(null, cardInfos, oldFeeds);
        // Position 0 is always bound as the header. When there are no cards, a placeholder Object
        // is put at index 0 so the header still has a slot ahead of the content.
        if ((cardInfos == null || cardInfos.size() == 0) && dataContainer.list != null) {
            dataContainer.list.add(0, new Object());
        }
        List list = dataContainer.getBaseFeedList();
        if (list != null && list.size() > 0) {
            WatchesPagerManager.getInstance().setFeeds(rankName, list);
        }
        notifyDataSetChanged();

        // When a category is present, this second setFeeds call with all of its feeds replaces the
        // list set just above.
        if (categoryInfo != null) {
            List allFeeds = categoryInfo.getAllFeeds();
            WatchesPagerManager.getInstance().setFeeds(this.rankName, allFeeds);
        }
    }

    public void flushBrowseRecord() {
        // Only depths beyond position 0 (the header) are reported, and the depth is reset to -1
        // either way.
        if (this.maxBrowsePosition > 0) {
            EventAgentWrapper.onLiveTabBrowse(context, rankName, maxBrowsePosition);
        }
        this.maxBrowsePosition = -1;
    }



    @Override
    protected void bindDataViewHolder(FeedViewHolder rootView, int position) {
        // Every bind can raise the browse depth, including rebinds while scrolling back up.
        if (position > maxBrowsePosition) {
            maxBrowsePosition = position;
        }
        int viewType = getItemViewType(position);
        View itemView = rootView.itemView;
        if (viewType == TITLE_VIEW_TYPE) {
            ExploreCategoryItemTitleView titleView = (ExploreCategoryItemTitleView) itemView;
            String titleText = (String) dataContainer.get(position);
            titleView.showTitle(titleText);
            // Titles and the header span both columns of the staggered grid.
            setFullSpan(itemView);
        } else if (viewType == HEADER_VIEW_TYPE) {
            ((ExploreCityHeader) itemView).bindData(cityIcon, dataContainer.cardInfos);
            setFullSpan(itemView);
        } else {
            AdapterUtils.bindViewHolder(viewType, itemView, (BaseFeed) dataContainer.get(position), FeedGridView.ShowConfig.DEFAULT);
        }
    }

    /**
     * The cast assumes any existing layout params are StaggeredGridLayoutManager params. When
     * there are none, full-width, wrap-height params are created and attached first.
     */
    private void setFullSpan(View view) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        }
        params.setFullSpan(true);
    }

    public void setViewListener(StaggeredViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void stopBrowseStatistics() {
        if (statisticRouter != null) {
            statisticRouter.flush(rankName);
        }
    }

    public void startBrowseStatistics(boolean release) {
        if (statisticRouter != null) {
            statisticRouter.enableUpload(rankName);
        }
    }

    @Override
    public BaseFeed getFeed(int position) {
        // Used by ScheduleHelperImpl. It returns null for out-of-range positions and for the
        // header, titles or placeholder.
        if (position >= 0 && position < dataContainer.size()) {
            Object obj = dataContainer.get(position);
            if (obj instanceof BaseFeed) {
                return (BaseFeed) obj;
            }
        }
        return null;
    }

    /**
     * Delegates all spacing to StaggeredDecoration. It is an inner class, so it must be created
     * through an adapter instance.
     */
    public class ItemDecoration extends RecyclerListViewWrapper.StaggeredDecoration {

        public ItemDecoration(int horizontalSpacing, int verticalSpacing, int spanCount) {
            super(horizontalSpacing, verticalSpacing, spanCount);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
