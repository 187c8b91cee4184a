/*
 * Supplies the list wrapper with data in two modes. A refresh clears the paging offset and fires
 * the banner card request and the first topic page together through ConcurrentDataLoader, merging
 * both into one VideoDiscoveryTopicsWithCards head result. A load-more sends only the next topic
 * page, using the offset stored from the latest successful response, so it depends on a refresh or
 * earlier load-more having run first. The offset field is the only state the two paths share.
 */
package com.bralefen.main.exploretag.video.discovery;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.ArrayList;
import java.util.List;

public class VideoDiscoveryDataLoader implements RecyclerListViewWrapper.RefreshListener<VideoDiscoveryTopicsWithCards, List<VideoDiscoveryTopic>> {

    public static final String BANNER_CARD_KEY = "banner_video_discover";
    /**
     * The number of topics asked for per page, in both refresh and load-more.
     */
    public static final int PAGE_SIZE = 20;
    private IParser<CardBean> cardParser = new CardBean.CardBeanParser();
    private IParser<VideoDiscoveryTopicData> topicsParser = new VideoDiscoveryTopicData.VideoDiscoveryTopicsParser();
    private String offset;

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<VideoDiscoveryTopicsWithCards, List<VideoDiscoveryTopic>> callback, boolean silent) {
        // Reset before the topic request is built, so the refresh asks for the first page instead
        // of continuing from the last one.
        offset = null;
        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        ModelAdapterRequest<CardBean> cardRequest = RequestUtils.getHomeRequest(BANNER_CARD_KEY);
        cardRequest.setParser(cardParser);

        ModelAdapterRequest<VideoDiscoveryTopicData> topicRequest = RequestUtils.getVideoDiscoveryTopicRequest(offset, PAGE_SIZE);
        topicRequest.setParser(topicsParser);

        // Results come back in the same order as the requests, so index 0 is the card and index 1
        // is the topic page; the class array follows that order.
        loader.loadWithAdapter(new ModelAdapterRequest[]{cardRequest, topicRequest},
                new Class[]{CardBean.class, VideoDiscoveryTopicData.class},
                new ConcurrentDataLoader.Callbacks() {
                    @Override
                    public void onAllLoaded(Object[] result) {
                        CardBean card = null;
                        List<VideoDiscoveryTopic> topics = new ArrayList<>();
                        boolean more = false;
                        // The refresh is reported as failed only when both requests yield nothing.
                        // If just one succeeds, the head result is still a success, with a null
                        // card or an empty topic list and more left false.
                        if (ConcurrentDataLoader.isAllNull(result)) {
                            callback.onHeadResult(null, false, false);
                        } else {
                            int len = result.length;
                            if (len > 0 && result[0] instanceof CardBean) {
                                card = (CardBean) result[0];
                            }
                            if (len > 1 && result[1] instanceof VideoDiscoveryTopicData) {
                                VideoDiscoveryTopicData topicData = (VideoDiscoveryTopicData) result[1];
                                more = topicData.more;
                                // Stored for the next requestLoadMore call; the parser defaults it
                                // to an empty string when the response has none.
                                offset = topicData.offset;
                                topics = topicData.topicList;
                            }
                            VideoDiscoveryTopicsWithCards tc = new VideoDiscoveryTopicsWithCards(card,topics);
                            callback.onHeadResult(tc, true, more);
                        }
                    }
                });
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<VideoDiscoveryTopicsWithCards, List<VideoDiscoveryTopic>> callback) {
        // Reuses the offset from the previous page; before any refresh it is still null, the same
        // value a refresh starts from.
        ModelAdapterRequest<VideoDiscoveryTopicData> request = RequestUtils.getVideoDiscoveryTopicRequest(offset, PAGE_SIZE);
        request.setParser(topicsParser);
        request.setListener(new ModelRequestListener<VideoDiscoveryTopicData>() {
            @Override
            public void onAsyncResponse(VideoDiscoveryTopicData response) {
                handleAsync(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VideoDiscoveryTopicData response) {
                handleFailure(error, errno, msg, response);
            }

            @Override
            public void onResponse(VideoDiscoveryTopicData response) {
                handleData(response);
            }

            public void handleData(VideoDiscoveryTopicData response) {
                // A missing body is reported like a failure: no topics, not successful and no more
                // pages. The offset is left unchanged, so the next load-more asks for the same
                // page again.
                if (response == null) {
                    callback.onFootResult(null, false, false);
                    return;
                }
                // The offset advances only on a successful response, never on failure.
                offset = response.offset;
                callback.onFootResult(response.topicList, true, response.more);
            }

            public void handleFailure(HttpError error, int errno, String msg, VideoDiscoveryTopicData response) {
                callback.onFootResult(null, false, false);
            }

            public void handleAsync(VideoDiscoveryTopicData response) {
            }
        });

        // The request is only queued here; the callback is invoked later from the listener above.
        HttpClient.addRequest(request);

    }
}
