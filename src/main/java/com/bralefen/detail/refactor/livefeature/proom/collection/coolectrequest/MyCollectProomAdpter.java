/*
 * Drives a RecyclerView of one page's collected PROOM feeds. onHeadData replaces the rows with the
 * first page, and onFootData appends later pages after removeDuplicates, both registering the
 * feeds with WatchesPagerManager under pageId. items and feeds are filled together in the same
 * order, so removeFeed and the vote code use one index for both lists. Forwarded feeds carry a
 * flag in their view type that createDataViewHolder strips again. Attach and detach events feed
 * DisplayStatisticRouter, and vote results redraw one row through a payload.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.feed.linear.LinearFeedListener;
import com.bralefen.main.feed.linear.LinearFeedState;
import com.bralefen.main.feed.linear.LinearFeedStateManager;
import com.bralefen.main.feed.linear.LinearVoteView;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.focus.HorizonFocusAndRecommendView;
import com.bralefen.main.statistic.DisplayStatisticRouter;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *@desc 功能点：
 *1.分页
 *2.清理旧数据
 */
public class MyCollectProomAdpter extends RecyclerListViewWrapper.RefreshAdapter<MyCollectProomDataLoader.ExploreFocusDataWrapper, FocusData> implements HorizonFocusAndRecommendView.OnHorizonItemViewAppear {
    /**
     * Untyped row list; the code shown only ever adds BaseFeed entries, but readers still check
     * each entry's type.
     */
    private List items = new ArrayList();
    /**
     * Holds the same feeds as items in the same order, and vote handling reads it by adapter
     * position.
     */
    private List<BaseFeed> feeds = new ArrayList<BaseFeed>();
    private WatchesPagerManager watchesPagerManager = WatchesPagerManager.getInstance();
    // 转发类型的标记位
    private int forwardFlag = 267386880;

    private final String pageId;
    private final String userId;
    private DisplayStatisticRouter statisticRouter  = DisplayStatisticRouter.getInstance();

    public static final String horizonTag = "horizon_tag";

    private LinearFeedStateManager feedStateManager;
    /**
     * An Integer, which bindWithPayloads takes as a request to redraw only the vote.
     */
    private static final Object changePayload = 0;

    private LinearFeedListener feedListener;

    //流显示配置
    private LinearShowConfig showConfig;


    /**
     * The cast assumes every holder this adapter receives is a FeedViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindWithPayloads((FeedViewHolder) holder, position, payloads);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onItemAttached((FeedViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        recordViewDetached((FeedViewHolder) holder);
    }

    public MyCollectProomAdpter(Context context, String pageId, LinearFeedListener feedListener,AdapterLoadingView.Listener listener, LinearFeedStateManager feedStateManager) {
        super(listener, context);
        this.context = context;
        this.pageId = pageId;
        this.feedListener = feedListener;
        userId = UserUtils.getUserId();
        this.feedStateManager = feedStateManager;
    }


    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        Object o = items.get(position);
        if (o instanceof BaseFeed) {
            int result = AdapterUtils.getViewType((BaseFeed) o);
            if (o instanceof ForwardFeed) {
                // A forwarded feed keeps its base type with forwardFlag OR-ed in: a base type of 3
                // becomes 267386883, and createDataViewHolder subtracts the flag to get 3 back,
                // which holds while base types share no bits with the flag. A forwarded feed of
                // base type 0 becomes 267386880, so it goes to AdapterUtils rather than the grid
                // view.
                return result | forwardFlag;
            }
            return result;
        }
        // Entries that are not feeds get the fixed type 7.
        return 7;
    }

    @Override
    public void onDataAdded(Object data) {
        // A BaseFocusFeed reported through onDataAdded is removed from this list by its relateid.
        if (data != null && data instanceof BaseFocusFeed) {
            removeFeed((BaseFocusFeed) data);
        }
    }


    /**
     * Removes only the first row whose relateid matches, and does nothing for a null feed or a
     * null relateid. The same index is removed from feeds, and once the last row is gone a full
     * refresh follows the single removal.
     */
    public void removeFeed(BaseFocusFeed info) {//删除
        if (items == null) {
            return;
        }
        if (info == null || info.relateid == null) {
            return;
        }
        final String id = info.relateid;
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof BaseFocusFeed) {
                BaseFocusFeed feed = (BaseFocusFeed) o;
                if (feed != null) {
                    if (id.equals(feed.relateid)) {
                        items.remove(i);
                        feeds.remove(i);
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }
        }
        if (items.size() == 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Type 0 always gets a square FeedGridView; other types go to AdapterUtils after the
        // forward flag is stripped.
        if (viewType == 0) {
            FeedGridView widget = new FeedGridView(context);
            widget.setIsSquare(true);
            return new FeedViewHolder(widget);
        }
        int type = viewType;
        if (viewType >= forwardFlag) {
            type = viewType - forwardFlag;
        }
        return AdapterUtils.createViewHolder(context, parent, type, feedListener);
    }

    @Override
    public void onHeadData(MyCollectProomDataLoader.ExploreFocusDataWrapper dataWrapper) {
        if (dataWrapper == null) {
            return;
        }

        // Row states and both lists are cleared before the feed check, so an empty first page
        // still drops the old rows.
        feedStateManager.clearStates();
        items.clear();
        feeds.clear();
        FocusData data = dataWrapper.getFocusData();
        if (data == null || CollectionUtils.isEmpty(data.feeds)) {
            return;
        }

        //保证不为空
        if (data != null && data.feeds != null) {
            List<BaseFeed> feedList = data.feeds;
            // Feeds are prepared and registered with WatchesPagerManager under pageId before they
            // are shown.
            FeedBeanHelper.prepareFeeds(feedList);
            watchesPagerManager.setFeeds(pageId, feedList);
            feeds.clear();
            items.clear();
            feeds.addAll(feedList);
            items.addAll(feedList);
        }
        notifyDataSetChanged();
    }


    @Override
    public void onFootData(FocusData data) {

        if (data == null || CollectionUtils.isEmpty(data.feeds)) {
            return;
        }
        List<BaseFeed> loadMoreFeeds = data.feeds;
        // removeDuplicates gets a copy, so data.feeds itself is not passed to it, and only the
        // count left afterwards is inserted: for example, 3 remaining feeds after 20 rows go in at
        // positions 20 to 22.
        List<BaseFeed> loadMoreFeedsFilter = new ArrayList<BaseFeed>();
        loadMoreFeedsFilter.addAll(loadMoreFeeds);
        FeedBeanHelper.removeDuplicates(feeds, loadMoreFeedsFilter);
        loadMoreFeeds = loadMoreFeedsFilter;
        int count = loadMoreFeeds.size();
        if (count > 0) {
            // The position is taken before appending, so the inserted range starts right after the
            // old last row.
            int pos = getDataCount();
            watchesPagerManager.appendFeeds(pageId, loadMoreFeeds);
            feeds.addAll(loadMoreFeeds);
            this.items.addAll(loadMoreFeeds);
            notifyItemRangeInserted(pos, count);
        }
    }

    /**
     * 视图的item点位相关统计在这个方法中统一封装
     */
    @Override
    public void onItemAttached(FeedViewHolder holder) {
        super.onItemAttached(holder);
        final View itemView = holder.itemView;
        // The report runs from the view's message queue after attaching. A
        // HorizonFocusAndRecommendView reports its own visible children, and any other row reports
        // its appearance under pageId.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                if (itemView instanceof HorizonFocusAndRecommendView) {
                    ((HorizonFocusAndRecommendView) itemView).reportVisibleItems();
                } else {
                    statisticRouter.processAppear(pageId, itemView);
                }
            }
        });
    }

    public void recordViewDetached(FeedViewHolder holder){
        super.onViewDetachedFromWindow(holder);
        // The display span runs from the holder's last update time to now and is reported under
        // pageId.
        long now = System.currentTimeMillis();
        long newTime = holder.getLastUpdateTime();
        statisticRouter.reportDisplay(newTime, now, pageId, holder.itemView);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, final int position) {
        final View itemView = holder.itemView;
        final Object object = items.get(position);
        int type = getDataViewType(position);
        if (object instanceof BaseFeed) {
            // Grid rows send clicks to onCoverClick and bind directly; other rows bind through
            // AdapterUtils with the position's state from feedStateManager and with showConfig.
            if (type == 0) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedListener.onCoverClick((BaseFocusFeed) object, itemView);
                    }
                });
                ((FeedGridView) itemView).bind((BaseFocusFeed) object);
            } else {
                LinearFeedState feedState = feedStateManager.getState(position);
                AdapterUtils.bindViewHolderAtPosition((BaseFeed) object, holder, position, feedState, showConfig);
            }
        }
    }



    public void bindWithPayloads(@NonNull FeedViewHolder holder, final int position, @NonNull List<Object> payloads) {
        // With no payload the row is fully rebound; otherwise only the first payload is read, and
        // an Integer means a vote redraw.
        if (payloads.isEmpty()) {
            // 没有增量数据，重新绑定
            bindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            // 有增量数据
            if (payload instanceof Integer) {
                // 投票数据更新
                BaseFeed feed = feeds.get(position);
                VoteFeed voteFeed;
                // A forwarded feed's vote is its real feed; the casts assume the row holds a
                // VoteFeed, directly or inside a ForwardFeed, and shows a LinearVoteView.
                if (feed instanceof ForwardFeed) {
                    voteFeed = (VoteFeed) ((ForwardFeed) feed).getRealFeed();
                } else {
                    voteFeed = (VoteFeed) feed;
                }
                ((LinearVoteView) holder.itemView).showVote(voteFeed);
            }
        }
    }


    //过滤
    public List<BaseFeed> getBaseFeeds(){
        // Returns a new list, so callers can change it without touching the adapter's rows.
        List<BaseFeed> baseFeedList = new ArrayList<BaseFeed>();
        for (Object object:items){
            if (object instanceof  BaseFeed){
                baseFeedList.add((BaseFeed)object);
            }
        }
        return baseFeedList;
    }


    //展示统计

    /**
     * 列表可视区域view新建，统计对象新建
     */
    @Override
    public void onItemAppear(View v) {
        // Children of horizontal lists are counted under horizonTag, separate from the page's own
        // rows under pageId.
        statisticRouter.processAppear(horizonTag, v);
    }

    /**
     * 使能上报
     */
    public void pauseDisplayStatistic() {
        // Each statistic call here and in the two methods below covers both keys this adapter
        // uses: pageId for rows and horizonTag for horizontal-list children.
        if (statisticRouter != null) {
            statisticRouter.enableUpload(pageId);
            statisticRouter.enableUpload(horizonTag);
        }
    }

    public void resumeDisplayStatistic() {
        if(statisticRouter != null){
            statisticRouter.flush(pageId);
            statisticRouter.flush(horizonTag);
        }
    }

    public void setStatisticVisible(boolean active)
    {
        if(statisticRouter != null){
            statisticRouter.release(pageId, active);
            statisticRouter.release(horizonTag, active);
        }
    }

    /**
     * 更新投票结果
     *
     * @param result VoteResult
     */
    public void updateVote(VoteResult result) {
        // Scans feeds by index up to the row count, so it relies on feeds being as long as items,
        // and stops at the first feed whose relateid equals the vote id.
        int count = getDataCount();
        for(int i = 0; i < count; i++) {
            BaseFeed feed = feeds.get(i);
            if(TextUtils.equals(result.getVoteid(), feed.relateid)) {
                VoteFeed voteFeed;
                if(feed instanceof ForwardFeed) {
                    voteFeed = (VoteFeed) ((ForwardFeed) feed).getRealFeed();
                }
                else {
                    voteFeed = (VoteFeed) feed;
                }
                // The vote is marked as no longer votable, and only that row is notified with
                // changePayload, so bindWithPayloads redraws just its vote view.
                voteFeed.setOptions(result.getOptions());
                voteFeed.setPeople(result.getPeople());
                voteFeed.setCanvote(false);
                notifyItemChanged(i, changePayload);
                break;
            }

        }
    }

}
