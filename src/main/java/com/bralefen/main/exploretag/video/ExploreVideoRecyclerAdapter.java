/*
 * Supplies a staggered-grid RecyclerView with mixed rows: an optional card banner, an optional tag
 * wall, then feeds. Head data rebuilds the rows from scratch and foot data appends a further page.
 * items holds the rows as shown, while feeds holds only the feed entries, so the two are changed
 * together. Card and tag-wall rows span all columns, and other rows are created and bound by
 * AdapterUtils. The furthest bound position is kept and reported on each head refresh.
 */
package com.bralefen.main.exploretag.video;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.exploretag.latest.StaggeredLayout;
import com.bralefen.main.exploretag.latest.TagWallLayout;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.VideoSchedulerManager;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;

import java.util.ArrayList;
import java.util.List;

public class ExploreVideoRecyclerAdapter extends RecyclerListViewWrapper.RefreshAdapter
        implements VideoSchedulerManager.VideoScheduler {
    /**
     * Row types for the two non-feed rows; getDataViewType checks for them before asking
     * FeedAdapter.
     */
    public static final int TYPE_CARD = Integer.MAX_VALUE - 2;
    public static final int TYPE_TAG_WALL = Integer.MAX_VALUE - 1;

    private List<BaseFeed> feeds = new ArrayList<>();
    /**
     * Row order is card, then tag list, then feeds, so feed positions shift by up to 2.
     */
    private List items = new ArrayList<>();    // CardBean, List<String> tags, BaseFeed items

    private List<String> tags;
    private CardBean card;

    /**
     * Set to the layout of the most recently created tag wall; getItemView uses it as the
     * inflation parent.
     */
    public StaggeredLayout staggeredLayout;
    private StaggeredViewListener viewListener;

    /**
     * -1 means no row has been bound since the last report.
     */
    private int lastBrowsePosition = -1;

    private final String tabId;

    public ExploreVideoRecyclerAdapter(AdapterLoadingView.Listener loadingListener, Context context, String tabId) {
        super(loadingListener, context);
        this.tabId = tabId;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        // The type comes from the row's runtime class, and any other object falls back to type 7.
        Object o = items.get(position);
        if (o instanceof CardBean) {
            return TYPE_CARD;
        }
        if (o instanceof List) {
            return TYPE_TAG_WALL;
        }
        if (o instanceof BaseFeed) {
            return FeedAdapter.getFeedViewType((BaseFeed) o);
        }
        return 7;
    }

    @Override
    public void onFootData(Object feedsData) {
        loadFeeds((VideoFeedData) feedsData);
    }

    @Override
    public void onHeadData(Object tagData) {
        bindVideoData((VideoDataWithTag) tagData);
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        switch (viewType) {
            case TYPE_CARD:
                itemView = new ActivityView(context);
                break;

            case TYPE_TAG_WALL:
                // Inflated with no parent, so bindDataViewHolder sets up its layout params.
                TagWallLayout tagWallLayout = (TagWallLayout) LayoutInflater.from(context).inflate(R.layout.tag_wall, null);
                itemView = tagWallLayout;
                staggeredLayout = tagWallLayout.staggeredLayout;
                tagWallLayout.staggeredLayout.setOnItemClickListener(tagClickListener);
                break;

            default:
                return AdapterUtils.createViewHolder(viewType, viewListener, context, parent);
        }
        return new FeedViewHolder(itemView);
    }

    /**
     * Reports browse depth first, so it covers the content being replaced. For a card with
     * banners, 3 tags and 10 feeds, items becomes 12 rows: card at 0, tags at 1, feeds at 2 to 11.
     */
    protected void bindVideoData(VideoDataWithTag data) {
        reportBrowse();

        if (null == data) {
            return;
        }

        // When the new data has no feed list, the previous feeds are kept and listed again.
        if (data.feedData != null && data.feedData.feeds != null && data.feedData.feeds.data != null) {
            this.feeds = data.feedData.feeds.data;
        }
        this.tags = data.tags;
        this.card = data.card;

        items.clear();
        if (card != null && card.cards != null && card.cards.size() > 0) {
            items.add(card);
        }
        if (tags != null && tags.size() > 0) {
            items.add(tags);
        }
        items.addAll(feeds);

        notifyDataSetChanged();
    }

    protected void loadFeeds(VideoFeedData feedData) {
        if (null == feedData) {
            return;
        }
        if (feedData.feeds == null || feedData.feeds.data == null) {
            return;
        }
        // New rows go after the last existing row; with 12 rows and 5 new feeds the range inserted
        // is 12 to 16.
        int start = getDataCount();
        if (feeds != null) {
            List<BaseFeed> newFeeds = feedData.feeds.data;
            // Duplicate handling runs before both lists are extended, and the inserted count is
            // read from newFeeds afterwards.
            FeedBeanHelper.removeDuplicates(feeds, newFeeds);
            feeds.addAll(newFeeds);

            items.addAll(newFeeds);
            notifyItemRangeInserted(start, newFeeds.size());
        } else {
            this.feeds = feedData.feeds.data;

            items.clear();
            items.addAll(feeds);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder h, int position) {
        View itemView = h.itemView;
        int viewType = getDataViewType(position);

        // Keeps the highest position bound so far for reportBrowse.
        if (position > lastBrowsePosition) {
            lastBrowsePosition = position;
        }

        switch (viewType) {
            case TYPE_CARD:
                ActivityView activityView = (ActivityView) itemView;
                activityView.setBanners(card.cards);
                applyFullSpan(activityView);
                break;

            case TYPE_TAG_WALL:
                TagWallLayout tagWallLayout = (TagWallLayout) itemView;
                tagWallLayout.setTags(tags);
                // Reuses or creates params, then forces wrap height and full span so the wall runs
                // across every column.
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                if (null == params) {
                    params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(params);
                }
                params.height = StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT;
                params.setFullSpan(true);
                break;

            default:
                // Rows in the default branch are taken to be feeds; getFeedAt2 casts without
                // checking.
                BaseFeed feed = getFeedAt2(position);
                AdapterUtils.bindViewHolder(viewType, itemView, feed, FeedGridView.ShowConfig.DEFAULT);
                break;
        }
    }

    private void applyFullSpan(View itemView) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        if (null == params) {
            params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
        }
        params.setFullSpan(true);
    }

    /**
     * Casts directly, so a card or tag row at index throws ClassCastException, unlike getFeedAt.
     */
    public BaseFeed getFeedAt2(int index) {
        return (BaseFeed) items.get(index);
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    public void setViewListener(StaggeredViewListener listener) {
        this.viewListener = listener;
    }

    /**
     * True only when a non-empty card list and a non-empty tag list are both present.
     */
    public boolean hasTagsAndCard() {
        return card != null && card.cards != null && card.cards.size() > 0 && tags != null && tags.size() > 0;
    }

    private final String currentUserId = UserUtils.getUserId();

    /**
     * Only depths above 0 are sent, so reaching row 0 alone sends nothing; the counter is reset
     * either way.
     */
    public void reportBrowse() {
        if (lastBrowsePosition > 0) {
            EventAgentWrapper.onVideoTabBrowse(context, tabId, lastBrowsePosition);
        }
        lastBrowsePosition = -1;
    }

    @Override
    public VideoFeed getFeedAt(int index) {
        // Out-of-range indexes and non-video rows give null rather than throwing.
        if (index >= 0 && index < items.size()) {
            Object o = items.get(index);
            if (o instanceof VideoFeed) {
                return (VideoFeed) o;
            }
        }

        return null;
    }

    private StaggeredLayout.OnItemClickListener tagClickListener = new StaggeredLayout.OnItemClickListener() {

        @Override
        public void onItemClick(View v, final String tag, int position) {
            // Logs the tag click, then opens the video feed screen for that tag.
            EventAgentWrapper.onEvent(v.getContext(), "video_topic_click", "tag", tag);
            ActivityJumpUtils.jumpVideoFeedActivity(context, tag);
        }

        @Override
        public TextView getItemView(int index) {
            // Uses staggeredLayout as the parent for layout params without attaching the view to
            // it.
            return (TextView) LayoutInflater.from(context).inflate(R.layout.latest_tag_view, staggeredLayout, false);
        }
    };
}
