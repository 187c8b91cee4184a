/*
 * Loads one video feed channel for a RecyclerListViewWrapper. A refresh sends a card request and a
 * feed request together through ConcurrentDataLoader and merges their results into a head result.
 * A load-more sends only the feed request through HttpClient and returns a foot result. The offset
 * field is the paging cursor that both paths share: a refresh clears it, and each successful feed
 * response stores the offset it returns, so the next load-more continues from there. The refresh
 * flag saved by the last refresh is reused by later load-more requests, and an optional listener
 * receives the feed data of each refresh.
 */
package com.bralefen.main.exploretag.video.feed;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * 视频Feed流页面数据加载类
 *
 */
public class VideoFeedDataLoader implements RecyclerListViewWrapper.RefreshListener<VideoFeedWithCard, VideoFeedData> {
    /**
     * This prefix is joined with the feed name to form the banner position parameter; for example,
     * a feed named "hot" gives "video_banner_hot".
     */
    public static final String BANNER_POSITION_PREFIX = "video_banner_";

    private final String feedName;
    private final String cardName;
    private IParser<VideoFeedData> feedParser = new VideoFeedData.VideoFeedDataParser();
    private IParser<CardBean> cardParser = new CardBean.CardBeanParser();
    private VideoRefreshListener refreshListener;
    /**
     * This is the paging cursor sent with every feed request. Null means the first page. The
     * constructor can seed it so paging resumes after data loaded elsewhere.
     */
    private String offset;
    /**
     * Holds the flag passed to the last requestRefresh. It is also applied to load-more requests.
     */
    private boolean isRefresh;

    public VideoFeedDataLoader(String feedName, String cardName) {
        this(feedName, cardName, null);
    }

    public VideoFeedDataLoader(String feedName, String cardName, String offset) {
        this.feedName = feedName;
        this.cardName = cardName;
        this.offset = offset;
    }

    private ModelRequest createBannerRequest() {
        ModelRequest req = new ModelRequest(HttpConstant.HOME.BANNER);
        req.addParameter("position", BANNER_POSITION_PREFIX + feedName);
        return req;
    }

    private ModelAdapterRequest<VideoFeedData> createFeedRequest() {
        // Reads offset when the request is built, so callers must set offset before calling this.
        return RequestUtils.getVideoFeedRequest(feedParser, feedName, offset, 50);
    }

    public String getOffset() {
        return offset;
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<VideoFeedWithCard, VideoFeedData> callback, boolean isRefresh) {
        // The offset must be cleared before createFeedRequest below, so that a refresh always
        // fetches the first page.
        offset = null;
        this.isRefresh = isRefresh;
        ModelAdapterRequest<CardBean> cardRequest = RequestUtils.getHomeRequestWithParser(cardParser, cardName);
        cardRequest.setRefresh(isRefresh);
        ModelAdapterRequest<VideoFeedData> feedRequest = createFeedRequest();
        ConcurrentDataLoader dataLoader = new ConcurrentDataLoader();
        // The order of requests matches resultTypes and the result indices: index 0 is the card
        // and index 1 is the feed.
        ModelAdapterRequest[] reqList = new ModelAdapterRequest[] {cardRequest, feedRequest};
        Class[] resultTypes = new Class[] {CardBean.class, VideoFeedData.class};
        dataLoader.loadWithAdapter(reqList, resultTypes, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onAllLoaded(Object[] result) {
                // If either request fails, the head result reports failure with no data, and any
                // partial result is dropped.
                if (result == null || ConcurrentDataLoader.hasError(result)) {
                    callback.onHeadResult(null, false, false);
                    return;
                }
                // The length and type checks let either result be absent; a missing card passes
                // null on to CardBean.getCards.
                CardBean cardBean = result.length > 0 && result[0] instanceof CardBean ?  (CardBean) result[0] : null;
                VideoFeedData feedData = result.length > 1 && result[1] instanceof VideoFeedData ? (VideoFeedData) result[1] : null;
                // The cursor only advances when feed data arrived; otherwise it stays null from
                // the reset above.
                if (feedData != null) {
                    offset = feedData.offset;
                }

                boolean more = feedData != null && feedData.more;
                VideoFeedWithCard feedWithCard = new VideoFeedWithCard(feedData, CardBean.getCards(cardBean));
                callback.onHeadResult(feedWithCard, true, more);

                // The listener is notified only after the wrapper callback, and only when feed
                // data exists.
                if (feedData != null && refreshListener != null) {
                    refreshListener.onDataLoaded(feedData);
                }
            }
        });

    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<VideoFeedWithCard, VideoFeedData> callback) {
        // Built with the offset stored by the last successful response, so this request fetches
        // the page after it.
        ModelAdapterRequest<VideoFeedData> feedRequest = createFeedRequest();
        feedRequest.setRefresh(isRefresh);
        feedRequest.setListener(new ModelRequestListener<VideoFeedData>() {
            @Override
            public void onAsyncResponse(VideoFeedData response) {
                handleAsyncData(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, VideoFeedData response) {
                handleFailure(error, errno, errmsg, response);
            }

            @Override
            public void onResponse(VideoFeedData response) {
                handleData(response);
            }

            // Background responses are ignored; results are handled only in onResponse.
            public void handleAsyncData(VideoFeedData response) {

            }

            public void handleFailure(HttpError error, int errno, String errmsg, VideoFeedData response) {
                callback.onFootResult(null, false, false);
            }

            // A null response is reported the same way as a failure. Otherwise the offset is
            // updated before the callback, so a load-more started from that callback uses the new
            // cursor.
            public void handleData(VideoFeedData response) {
                if(response == null) {
                    callback.onFootResult(null, false, false);
                    return;
                }
                offset = response.offset;
                boolean more = response != null;
                more = more & response.more;
                callback.onFootResult(response, true, more);
            }
        });
        // Queues the request; its result arrives through the listener set above.
        HttpClient.addRequest(feedRequest);
    }

    public void setRefreshListener(VideoRefreshListener videoRefreshListener) {
        this.refreshListener = videoRefreshListener;
    }

    /**
     * Called with the feed data of each successful refresh that returned a feed.
     */
    public interface VideoRefreshListener {
        void onDataLoaded (VideoFeedData videoFeedData);
    }
}
