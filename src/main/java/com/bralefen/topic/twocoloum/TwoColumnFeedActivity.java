/*
 * A screen that shows one named feed in a two-column staggered grid, with an optional banner row
 * above it. onCreate reads the feed name and title from the intent and gives a FeedDataLoader and
 * a RefreshAdapter to the list wrapper. A refresh loads the first feed page and the banner cards
 * at the same time and hands them over as a FocusWithCard, which the adapter turns into a
 * FeedWithCard. A load-more fetches the next page from the stored offset and appends it. The
 * adapter also passes each feed list it shows to WatchesPagerManager under the channel name.
 */
package com.bralefen.topic.twocoloum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredFeedView;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.Events;
import com.bralefen.utils.CollectionUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class TwoColumnFeedActivity extends BaseActivity {
    private TopBarView topBar;
    private RecyclerListViewWrapper<FocusWithCard, FocusData> listWrapper;
    private RecyclerView recyclerView;
    private RefreshAdapter adapter;
    private FeedDataLoader dataLoader;
    /**
     * Pixel gap above the grid; updateCard sets the top padding to this value when there is no
     * banner and to zero when a banner row fills the top.
     */
    private int topPadding;
    private String feedName;
    private String feedTitle;
    /**
     * Set in onCreate from the feed name's "local_" prefix.
     */
    private boolean isLocalFeed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_column_feed_activity);
        Intent it = getIntent();
        // Both extras may be absent; feedTitle is then shown as null text and feedName is sent as
        // the request's name parameter.
        feedName = it.getStringExtra("feedName");
        feedTitle = it.getStringExtra("feedTitle");
        // The null check comes first so a missing extra gives false instead of throwing.
        isLocalFeed = feedName != null && feedName.startsWith("local_");
        // Banner position key for the card request; a feed named "x" gives "banner_x", and a null
        // feedName gives "banner_null" through string concatenation.
        String bannerKey = "banner_" + feedName;
        dataLoader = new FeedDataLoader(bannerKey, feedName);
        topBar = (TopBarView)findViewById(R.id.top_bar);
        topBar.titleView.setText(feedTitle);
        listWrapper = (RecyclerListViewWrapper)findViewById(R.id.recycler_view_wrapper);
        recyclerView = listWrapper.getRecyclerView();
        // Applied before any data loads so the first grid row is not flush with the top bar.
        topPadding = getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding,
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        // Two vertical spans make the two columns; the decoration takes the same span count to
        // space the items.
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        adapter = new RefreshAdapter(listWrapper, this, feedName);
        int leftPadding = getResources()
                .getDimensionPixelOffset(R.dimen.staggered_horizontal_width);
        RecyclerListViewWrapper.StaggeredDecoration decoration = new RecyclerListViewWrapper.StaggeredDecoration(
                leftPadding, topPadding, sglm.getSpanCount());
        listWrapper.setupList(sglm, adapter, dataLoader, decoration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An automatic refresh runs only while the adapter holds no items, so coming back to the
        // screen keeps an already loaded list.
        if (adapter.getDataCount() == 0) {
            listWrapper.autoRefresh();
        }
    }

    /**
     * Supplies pages to the list wrapper. offset and isRefresh are shared between calls: a refresh
     * resets offset and records whether it was manual, and each later load-more reuses both.
     */
    public class FeedDataLoader implements RecyclerListViewWrapper.RefreshListener<FocusWithCard, FocusData> {

        protected String bannerKey;
        private String feedName;
        /**
         * Paging cursor from the last successful response; null means the next feed request omits
         * the offset parameter.
         */
        private String offset;
        /**
         * The manual flag of the last refresh, reused as the force-refresh flag of later load-more
         * requests.
         */
        private boolean isRefresh;

        public FeedDataLoader(String bannerKey, String feedName) {
            this.bannerKey = bannerKey;
            this.feedName = feedName;
        }
        @Override
        public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<FocusWithCard, FocusData> callback, boolean isManual) {
            // Clears the cursor so the refresh starts from the first page.
            offset = null;
            this.isRefresh = isManual;
            ModelAdapterRequest feedReq = buildFeedRequest(offset);
            feedReq.setForceRefresh(isManual);
            feedReq.setForceRefresh(isManual);
            // feed list and banner cards are loaded together
            ModelAdapterRequest[] reqs = new ModelAdapterRequest[]{feedReq, buildCardRequest()};
            // Parallel to reqs: entry i is the expected result type of request i.
            Class[] classes = new Class[]{FocusData.class, List.class};
            ConcurrentDataLoader loader = new ConcurrentDataLoader();
            loader.loadWithAdapter(reqs, classes, new ConcurrentDataLoader.Callbacks() {

                @Override
                public void onAllLoaded(Object[] results) {
                    // Without a callback there is nowhere to deliver results, so they are dropped.
                    if (callback == null) {
                        return;
                    }
                    // Any failed request fails the whole head result, even if the feed page itself
                    // loaded.
                    if (results != null && !ConcurrentDataLoader.hasError(results)) {
                        FocusData head = (FocusData)results[0];
                        boolean more = false;
                        // A null head leaves offset null and more false, so the wrapper is told
                        // there is nothing further to load.
                        if (head != null) {
                            offset = head.offset;
                            more = head.more;
                        }
                        CardBean cards = null;
                        // Banner cards are optional; a result of any other type leaves cards null
                        // and the grid shows no banner row.
                        if (results.length > 1 && results[1] instanceof CardBean) {
                            cards = (CardBean)results[1];
                        }
                        FocusWithCard data = new FocusWithCard(head, cards);
                        callback.onHeadResult(data, true, more);
                    } else {
                        callback.onHeadResult(null, false, false);
                    }
                }
            });
        }

        public void reset() {

        }

        @Override
        public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<FocusWithCard, FocusData> callback) {
            // Continues from the cursor saved by the last refresh or load-more.
            ModelAdapterRequest req = buildFeedRequest(offset);
            req.setListener(new ModelRequestListener<FocusData>() {
                @Override
                public void onAsyncResponse(FocusData o) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, FocusData o) {
                    handleFailure(error, errno, msg, o);
                }

                @Override
                public void onResponse(FocusData o) {
                    handleResponse(o);
                }

                // A null body reports a failed foot result and keeps the old offset, so a retry
                // asks for the same page.
                private void handleResponse(FocusData o) {
                    if (callback != null) {
                        if (o == null) {
                            callback.onFootResult(null, false, false);
                        } else {
                            // The cursor advances only after a non-null page arrives.
                            offset = o.offset;
                            callback.onFootResult(o, true, o.more);
                        }
                    }
                }

                private void handleFailure(HttpError error, int errno, String msg, FocusData o) {
                    if (callback != null) {
                        // The failure path passes the response object along with success false and
                        // no more pages.
                        callback.onFootResult(o, false, false);
                    }
                }
            });
            // A manual refresh forces later page loads too, until the next refresh changes
            // isRefresh.
            req.setForceRefresh(isRefresh);
            HttpClient.addRequest(req);
        }

        protected ModelAdapterRequest buildCardRequest() {
            // Returns null for an empty key; in this screen the key always begins with "banner_",
            // so a request is always built.
            if (!TextUtils.isEmpty(bannerKey)) {
                ModelAdapterRequest request = new ModelAdapterRequest<>(HttpConstant.HOME.CARD_URL);
                request.setParser(new CardBean.CardBeanParser());
                request.addParam("position", bannerKey);
                return request;
            }
            return null;
        }

        protected ModelAdapterRequest buildFeedRequest(String offset) {
            ModelAdapterRequest<FocusData> feedReq = new ModelAdapterRequest<>(HttpConstant.FEED.FEED_LIST_URL);
            feedReq.setParser(new FocusData.FocusDataParser());
            // Each page asks for 20 feeds.
            feedReq.addParam("num", "20");
            feedReq.addParam("name", feedName);
            // The offset parameter is sent only when a cursor exists, so the first page has none.
            if (!TextUtils.isEmpty(offset)) {
                feedReq.addParam("offset", offset);
            }
            feedReq.addParam("privacy", "Y");
            return feedReq;
        }
    }

    /**
     * The adapter's combined list: an optional banner row at position 0 followed by the feeds.
     * Every position-to-feed lookup goes through getFeed so the banner offset is applied in one
     * place.
     */
    public static class FeedWithCard {
        public List<BaseFeed> feeds;
        public List<CardInfo> cards;

        public FeedWithCard(List<BaseFeed> feeds, List<CardInfo> cards) {
            this.feeds = feeds;
            this.cards = cards;
        }

        /**
         * With cards and three feeds, position 1 maps to feeds.get(0) and position 3 to
         * feeds.get(2); without cards, positions map directly.
         */
        public BaseFeed getFeed(int position) {
            // the card header takes the first position
            if (hasCards()) {
                position --;
            }
            return feeds.get(position);
        }

        public boolean hasCards() {
            return !CollectionUtils.isEmpty(cards);
        }

        public List<CardInfo> getCards() {
            return cards;
        }

        /**
         * Counts the banner as one row: two cards and five feeds give 6, null feeds with no cards
         * give 0.
         */
        public int getCount() {
            int count = 0;
            if (hasCards()) {
                count ++;
            }
            if (feeds != null) {
                count += feeds.size();
            }
            return count;
        }

        /**
         * A null page is ignored; a null list is created before the first append so addAll has a
         * target.
         */
        public void appendFeeds(List<BaseFeed> data) {
            if (data == null) {
                return;
            }
            if (feeds == null) {
                feeds = new ArrayList<>();
            }
            FeedBeanHelper.removeDuplicates(feeds, data);
            feeds.addAll(data);
        }
    }


    /**
     * Makes the banner row span both grid columns, creating layout params when the view has none
     * yet.
     */
    private void setFullSpan(View v) {
        StaggeredGridLayoutManager.LayoutParams lp =
                (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
        if (lp == null) {
            lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
        }

        lp.setFullSpan(true);
    }

    /**
     * Adapter that receives head results through onHeadData and page results through onFootData,
     * and builds either a banner row or a feed card for each position.
     */
    public class RefreshAdapter extends RecyclerListViewWrapper.RefreshAdapter {

        // view type of the card header row
        public static final int VIEW_TYPE_ACTIVITY = 2147483646;
        public StaggeredViewListener listener;
        private FeedWithCard data;
        private final String channelName;

        public RefreshAdapter(AdapterLoadingView.Listener listener, Context context, String channelName) {
            super(listener, context);
            // The listener is passed to each feed view holder it creates and carries the channel
            // name and the two-column source tag.
            this.listener = new StaggeredFeedViewListenerImpl
                    (context, channelName, Events.VideoFrom.COMMON_TWO_COLUMN.name());
            this.channelName = channelName;
        }

        @Override
        public void onHeadData(Object data) {
            // The head result always replaces the whole list; it does not append.
            updateCard((FocusWithCard)data);
        }

        @Override
        public void onFootData(Object data) {
            appendFeeds((FocusData)data);
        }

        @Override
        public int getDataCount() {
            if (data == null) {
                return 0;
            }
            return data.getCount();
        }

        @Override
        public int getDataViewType(int position) {
            // The banner row exists only at position 0 and only when cards are present; every
            // other position is a feed whose type comes from FeedAdapter.
            if (data.hasCards() && position == 0) {
                return VIEW_TYPE_ACTIVITY;
            }
            return FeedAdapter.getViewType(data.getFeed(position));
        }

        @Override
        protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            // Feed types are built by AdapterUtils; the banner type gets a new ActivityView.
            if (viewType != VIEW_TYPE_ACTIVITY) {
                return AdapterUtils.createViewHolder(viewType, listener, context, parent, null);
            }

            ActivityView activityView = new ActivityView(TwoColumnFeedActivity.this);
            return new FeedViewHolder(activityView);
        }

        /**
         * Rebuilds the list from a refresh result; feeds or cards may be null when their source is
         * missing.
         */
        protected void updateCard(FocusWithCard data) {
            List<BaseFeed> feeds = data.focusData == null ? null : data.focusData.feeds;
            List<CardInfo> cards = data.cardBean == null ? null : data.cardBean.cards;
            // Without cards the normal top gap comes back; with cards it is removed so the banner
            // starts at the top edge.
            if (cards == null || cards.size() == 0) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding,
                        recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            } else {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), 0,
                        recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            }
            this.data = new FeedWithCard(feeds, cards);
            notifyDataSetChanged();
            // The manager gets the same feed list as the grid, keyed by channel name.
            WatchesPagerManager.getInstance().setFeeds(channelName, feeds);
        }

        /**
         * Expects updateCard to have run first, since it reads this.data; a null page or null feed
         * list does nothing.
         */
        protected void appendFeeds(FocusData data) {
            if (data == null || data.feeds == null) {
                return;
            }
            int oldCount = getDataCount();
            List<BaseFeed> oldFeeds = this.data.feeds;
            List<BaseFeed> addFeeds = data.feeds;
            FeedBeanHelper.removeDuplicates(oldFeeds, addFeeds);
            this.data.appendFeeds(addFeeds);
            // The insert count is measured as the change in row count, so feeds dropped as
            // duplicates are not announced; with four old rows and three new feeds of which one is
            // a duplicate, rows 4 to 5 are inserted.
            int additionCount = getDataCount() - oldCount;
            if (additionCount > 0) {
                // The manager is told only when rows were actually added.
                notifyItemRangeInserted(oldCount, additionCount);
                WatchesPagerManager.getInstance().appendFeeds(channelName, addFeeds);
            }
        }

        @Override
        protected void bindDataViewHolder(FeedViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            View itemView = holder.itemView;
            if (viewType != VIEW_TYPE_ACTIVITY) {
                BaseFeed feed = data.getFeed(position);
                StaggeredFeedView.ShowConfig config = StaggeredFeedView.ShowConfig.CONFIG_DEFAULT;
                if (isLocalFeed) {
                    config = StaggeredFeedView.ShowConfig.CONFIG_TOPIC;
                }
                AdapterUtils.bindViewHolder(viewType, itemView, feed, FeedGridView.ShowConfig.DEFAULT);
            } else {
                // A banner row takes the card list and spans both columns.
                ActivityView activityView = (ActivityView)itemView;
                activityView.setBanners(data.getCards());
                setFullSpan(itemView);
            }
        }
    }
}
