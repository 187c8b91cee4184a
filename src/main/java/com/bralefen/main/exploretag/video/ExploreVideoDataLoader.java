/*
 * Supplies pages of video feeds for one tag name to a refreshable list. A refresh sends the feed
 * request together with the optional hot-tag and banner requests through one concurrent loader,
 * and passes the combined result to the head callback. Load-more sends only the feed request and
 * reports to the foot callback. Both paths read and advance the shared paging cursor, and every
 * first-page request also advances a shuffle counter shared by the whole process.
 */
package com.bralefen.main.exploretag.video;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.location.Location;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreVideoDataLoader implements RecyclerListViewWrapper.RefreshListener<VideoDataWithTag, VideoFeedData> {
    private static final String LOG_TAG = "ExploreVideoDataLoader";
    public static final String HOT_VIDEO_TAGS_KEY = "tags_hot_video";
    public static final String BANNER_TAB_KEY = "banner_tab_video";
    /**
     * Off by default; setHot turns on the hot-tag request for refreshes.
     */
    private boolean loadTags = false;
    private boolean loadBanner = true;
    private IParser<VideoFeedData> feedParser = new VideoFeedData.VideoFeedDataParser();
    private IParser<CardBean> cardParser = new CardBean.CardBeanParser();
    /**
     * Tags are read from a JSON string stored in the "value" field under the module key. Any
     * missing piece throws inside the try, and the method then returns whatever tags were
     * collected so far, which may be none.
     */
    private IParser<List<String>> tagParser = new IParser<List<String>>() {
        @Override
        public List<String> parse(JSONObject json) {
            List<String> tags = new ArrayList<>();
            try {
                JSONObject tagData = json.optJSONObject(HOT_VIDEO_TAGS_KEY);
                String value = tagData.optString("value");
                JSONObject valueJson = new JSONObject(value);
                JSONArray tagsJson = valueJson.optJSONArray("tags");
                for (int i = 0; i < tagsJson.length(); i++) {
                    tags.add(tagsJson.optString(i));
                }
            } catch (Exception e) {
                LivingLog.log(LOG_TAG, "parse video tag failed");
            }
            return tags;
        }
    };
    /**
     * Static, so every loader in the process shares and advances one counter. Starting at -1 means
     * the first page ever built uses seed 0.
     */
    public static int shuffleSeed = -1;
    public static final int DEFAULT_TAG_POSITION = 0;
    public static final int DEFAULT_ROW_INDEX = 0;

    private final String tagName;
    /**
     * Server paging cursor: when it is null or empty, the next feed request is treated as a first
     * page.
     */
    private String nextOffset;
    private boolean shuffleEnabled = true;
    /**
     * Pull-refresh flag from the last requestRefresh, reused by load-more and by refresh().
     */
    private boolean isRefreshing;

    public ExploreVideoDataLoader(String name, boolean loadBanner) {
        this.tagName = name;
        this.loadBanner = loadBanner;
    }

    public void refresh() {
        // Fetches the page after the current cursor with no callback, so its only lasting effect
        // is the updated nextOffset.
        loadFeeds(null, isRefreshing);
    }

    private void loadWithTags(final RecyclerListViewWrapper.RefreshCallback<VideoDataWithTag, VideoFeedData> callback, boolean pullRefresh) {
        // The cursor is cleared first so that buildFeedRequest treats this as a first page and
        // advances the shuffle counter.
        nextOffset = null;
        ModelAdapterRequest<VideoFeedData> feedRequest = buildFeedRequest();
        feedRequest.setRefresh(pullRefresh);
        ModelAdapterRequest<List<String>> tagRequest = loadTags ? buildTagRequest() : null;
        ModelAdapterRequest<CardBean> bannerRequest = loadBanner ? buildBannerRequest() : null;
        // Slots are positional: requests[i] pairs with classes[i] and with results[i], and a
        // disabled request is a null entry.
        ModelAdapterRequest[] requests = {feedRequest, tagRequest, bannerRequest};
        Class[] classes = {VideoFeedData.class, List.class, CardBean.class};
        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.loadWithAdapter(requests, classes, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onAllLoaded(Object[] results) {
                // When nothing at all came back, the head callback is told the refresh failed and
                // that there are no more pages.
                if (results == null || ConcurrentDataLoader.isAllNull(results)) {
                    if(callback == null) {
                        return;
                    }
                    callback.onHeadResult(null, false, false);
                    return;
                }
                VideoFeedData videoFeedData = null;
                // Each slot is checked by its type, so a missing or failed part simply stays null.
                if (results.length > 0 && results[0] instanceof VideoFeedData) {
                    videoFeedData = (VideoFeedData) results[0];
                    nextOffset = videoFeedData.offset;
                    if (videoFeedData.feeds != null) {
                        final List<BaseFeed> feeds = videoFeedData.feeds.data;
                    }
                }
                List<String> tags = null;
                if (results.length > 1 && results[1] instanceof List) {
                    tags = (List<String>) results[1];
                }
                CardBean cardBean = null;
                if (results.length > 2 && results[2] instanceof CardBean) {
                    cardBean = (CardBean) results[2];
                }

                if (callback != null) {
                    // hasMore depends only on the feed part, so a successful result may still
                    // carry null tags or a null banner.
                    boolean hasMore = videoFeedData != null && videoFeedData.more;
                    callback.onHeadResult(new VideoDataWithTag(videoFeedData, tags, cardBean), true, hasMore);
                }
            }
        });
    }

    private void loadFeeds(final RecyclerListViewWrapper.RefreshCallback<VideoDataWithTag, VideoFeedData> callback, boolean pullRefresh) {
        // The request is built with the current cursor, so loading continues from the last page
        // received.
        ModelAdapterRequest<VideoFeedData> feedRequest = buildFeedRequest();
        feedRequest.setRefresh(pullRefresh);
        ModelAdapterRequest[] requests = {feedRequest};
        Class[] classes = {VideoFeedData.class};
        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.loadWithAdapter(requests, classes, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onAllLoaded(Object[] results) {
                // A null batch, or a batch without a feed list, is reported as failure with no
                // more pages.
                VideoFeedData videoFeedData = null;
                List<BaseFeed> feeds = null;
                if (results != null && results.length > 0 && results[0] instanceof VideoFeedData) {
                    videoFeedData = (VideoFeedData) results[0];
                    if (videoFeedData != null) {
                        nextOffset = videoFeedData.offset;
                        if (videoFeedData.feeds != null) {
                            feeds = videoFeedData.feeds.data;
                        }
                    }
                }
                if (feeds == null) {
                    if (callback != null) {
                        callback.onFootResult(null, false, false);
                    }
                } else {
                    boolean hasMore = videoFeedData != null && videoFeedData.more;
                    if (callback != null) {
                        callback.onFootResult(videoFeedData, true, hasMore);
                    }
                }
            }
        });
    }

    private ModelAdapterRequest<List<String>> buildTagRequest() {
        String api = HttpConstant.Other.MODULE_CONFIG;
        ModelAdapterRequest<List<String>> tagRequest = new ModelAdapterRequest<>(1, api);
        tagRequest.setParser(tagParser);
        // Asks the module-config endpoint for the module whose JSON tagParser later reads under
        // this same key.
        tagRequest.addPostParameter("module", HOT_VIDEO_TAGS_KEY);
        return tagRequest;
    }

    private ModelAdapterRequest<VideoFeedData> buildFeedRequest() {
        ModelAdapterRequest<VideoFeedData> request = new ModelAdapterRequest<>(HttpConstant.TOPIC.VIDEO_FEEDS);
        request.setParser(feedParser);
        // Page size is 20, and name selects the tag's feed.
        request.addGetParameter("num", "20");
        request.addGetParameter("name", this.tagName);
        // When a cursor is present, this is a next page and the shuffle counter stays where it is.
        if (!TextUtils.isEmpty(nextOffset)) {
            request.addGetParameter("offset", nextOffset);
        } else if (shuffleEnabled) {
            // first page: advance the shuffle seed
            shuffleSeed++;
        }
        if (shuffleEnabled) {
            String shuffleSeedStr;
            // "0" is sent for seeds divisible by 3 and "1" for all others: seeds 0, 3 and 6 give
            // "0", while 1, 2, 4 and 5 give "1". A seed of -1 leaves a remainder of -1 and so also
            // gives "1".
            if ((shuffleSeed % 3) == 0) {
                shuffleSeedStr = "0";
            } else {
                shuffleSeedStr = "1";
            }
            request.addGetParameter("shuffle", shuffleSeedStr);
        }
        // The district comes from the shared location state at the moment the request is built.
        request.addGetParameter("district", Location.getDistrict());
        request.addGetParameter("privacy", "Y");
        return request;
    }

    private ModelAdapterRequest<CardBean> buildBannerRequest() {
        // The banner comes from the shared home-request helper under the banner key and is parsed
        // into a CardBean.
        ModelAdapterRequest<CardBean> bannerRequets = RequestUtils.getHomeRequest(BANNER_TAB_KEY);
        bannerRequets.setParser(cardParser);
        return bannerRequets;
    }

    /**
     * The hot tab also loads its hot tags with the first page.
     */
    public void setHot(boolean hot) {
        loadTags = hot;
    }

    public void setShuffle(boolean value) {
        shuffleEnabled = value;
    }

    @Override
    public void requestRefresh(RecyclerListViewWrapper.RefreshCallback<VideoDataWithTag, VideoFeedData> callback, boolean pullRefresh) {
        // Stored before loading, so later load-more calls repeat the same refresh flag.
        isRefreshing = pullRefresh;
        loadWithTags(callback, pullRefresh);
    }

    @Override
    public void requestLoadMore(RecyclerListViewWrapper.RefreshCallback<VideoDataWithTag, VideoFeedData> callback) {
        loadFeeds(callback, isRefreshing);
    }

    /**
     * Returns the current cursor, which is null before the first page arrives and right after a
     * refresh begins.
     */
    public String getOffset() {
        return nextOffset;
    }
}
