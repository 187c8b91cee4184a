/*
 * Fetches feed pages from the GET_FEEDS endpoint for a RecyclerListViewWrapper. requestRefresh
 * clears the offset and fetches the first page, and requestLoadMore continues from the offset
 * returned by the last successful response. Both ask for 40 items with the privacy, except_his and
 * type parameters, plus uid when it is set, and report through the head or foot callback.
 * requestLiveInfo uses the same endpoint with 30 items to summarize live entries for a logged-in
 * user. Because the offset is shared, a refresh resets paging for later load-more calls.
 */
package com.bralefen.main.feed;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.Iterator;
import java.util.List;

public class FeedDataLoader implements RecyclerListViewWrapper.RefreshListener<FocusData, FocusData> {

    private static final String FLAG_YES = "Y";
    private static final String FLAG_NO = "N";

    /**
     * A null or empty uid leaves the uid parameter out of every request.
     */
    private String uid;
    /**
     * Paging cursor from the last successful response; it is null from the start of a refresh
     * until that refresh succeeds.
     */
    private String offset;
    private FeedDataLoaderListener listener;
    private String privacy = FLAG_YES;
    FocusData.FocusDataParser parser = new FocusData.FocusDataParser();

    /**
     * Sent as the "type" parameter on refresh and load-more requests, but not on the live-info
     * request.
     */
    private int type = 0;

    //是否排除掉已看的
    private String exceptHistory = FLAG_NO;

    public interface FeedDataLoaderListener {

        boolean onInterceptRefresh(FocusData data);

        boolean onInterceptLoadMore(FocusData data);
        
        void onLoadStart();
        
        void onLoadEnd();

    }

    /**
     * Stored by requestRefresh and reused by later load-more requests as their refresh flag.
     */
    private boolean showLoading = false;

    public FeedDataLoader() {
    }

    public FeedDataLoader(String uid) {
        this.uid = uid;
    }

    /**
     * exceptHistory is sent as except_his exactly as given; the other constructors leave it at
     * "N".
     */
    public FeedDataLoader(String uid, String exceptHistory) {
        this.uid = uid;
        this.exceptHistory = exceptHistory;
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback, boolean showLoading) {
        // Cleared before the request is built, so the offset check below never adds an offset on a
        // refresh.
        offset = null;
        this.showLoading = showLoading;

        ModelRequestListener<FocusData> request = new ModelRequestListener<FocusData>() {

            @Override
            public void onAsyncResponse(FocusData focusData) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, FocusData data) {
                if (callback != null) {
                    // A failed refresh reports no data, not successful, and no more pages.
                    callback.onHeadResult(null, false, false);
                }
            }

            @Override
            public void onResponse(FocusData data) {
                // Success needs both data and its feed list. An empty list still counts as success
                // but with hasMore false; for example, 0 feeds leads to onHeadResult(data, true,
                // false). The offset is updated only on this path.
                if (callback != null && data != null && data.feeds != null) {
                    boolean hasMore = false;
                    if (data.feeds.size() > 0) {
                        hasMore = true;
                    }
                    offset = data.offset;
                    callback.onHeadResult(data, true, hasMore);
                } else {
                    callback.onHeadResult(null, false, false);
                }
            }

        };

        ModelAdapterRequest<FocusData> mRequestWithV = new ModelAdapterRequest<FocusData>(HttpConstant.FEED.GET_FEEDS, request, parser);
        mRequestWithV.setParser(new FocusData.FocusDataParser());
        mRequestWithV.addParam("privacy", privacy);
        mRequestWithV.addParam("num", "40");
        if (!TextUtils.isEmpty(offset)) {
            mRequestWithV.addParam("offset", offset);
        }
        if (!TextUtils.isEmpty(uid)) {
            mRequestWithV.addParam("uid", uid);
        }
        mRequestWithV.addParam("except_his", exceptHistory);
        mRequestWithV.addParam("type", String.valueOf(type));

        mRequestWithV.setRefresh(showLoading);
        LivingLog.log("http", "uid=" + uid);
        HttpClient.send(mRequestWithV);
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback) {
        ModelRequestListener<FocusData> request = new ModelRequestListener<FocusData>() {

            @Override
            public void onAsyncResponse(FocusData focusData) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message,FocusData data) {
                if (callback != null) {
                    // A failed load-more passes on whatever data came with the error, reports not
                    // successful, and keeps hasMore true.
                    callback.onFootResult(data,false,true);
                }
            }

            @Override
            public void onResponse(FocusData data) {
                if (callback != null&& data != null) {
                    boolean hasMore = false;
                    // Unlike refresh, a null feed list still counts as success here, with hasMore
                    // false; the offset is taken from the response either way.
                    if (data.feeds != null && data.feeds.size() > 0) {
                        hasMore = true;
                    }
                    offset = data.offset;
                    callback.onFootResult(data, true, hasMore);
                } else {
                    callback.onFootResult(null, false, false);
                }
            }

        };

        ModelAdapterRequest<FocusData> mRequestWithV = new ModelAdapterRequest<FocusData>(HttpConstant.FEED.GET_FEEDS, request, parser);

        mRequestWithV.setParser(new FocusData.FocusDataParser());

        mRequestWithV.addParam("privacy", privacy);
        // Continues from the offset of the last successful response; without one, the request is
        // sent with no offset.
        if (!TextUtils.isEmpty(offset)) {
            mRequestWithV.addParam("offset", offset);
        }
        if (!TextUtils.isEmpty(uid)) {
            mRequestWithV.addParam("uid", uid);
        }
        mRequestWithV.addParam("num", "40");
        mRequestWithV.addParam("except_his", exceptHistory);
        mRequestWithV.addParam("type", String.valueOf(type));

        // Reuses the showLoading value stored by the last refresh.
        mRequestWithV.setRefresh(showLoading);

        HttpClient.send(mRequestWithV);
    }

    /**
     * Summary of followed live entries: the number found, plus the avatar and verified name of the
     * first one.
     */
    public static class FeedLiveInfo {
        /**
         * 最新的主播的头像
         */
        public String avatar;
        /**
         * 最新的主播的认证名称
         */
        public String verifiedName;
        /**
         * 关注的新直播数
         */
        public int count;

        public FeedLiveInfo(String avatar, String verifiedName, int count) {
            this.avatar = avatar;
            this.verifiedName = verifiedName;
            this.count = count;
        }

        /**
         * Valid only when the avatar and name are non-empty and the count is positive.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(avatar) && count > 0 && !TextUtils.isEmpty(verifiedName);
        }
    }


    public interface FeedLiveInfoCallback {
        void onLiveInfo(FeedLiveInfo info);
    }

    public void requestLiveInfo(final FeedLiveInfoCallback callback) {
        // Without a callback or a logged-in user, no request is sent.
        if (callback == null || !UserUtils.isLoggedIn()) {
            return;
        }

        ModelRequestListener<FocusData> request = new ModelRequestListener<FocusData>() {

            @Override
            public void onAsyncResponse(FocusData data) {
                // All handling happens in onAsyncResponse; onResponse and onFailure are empty, so
                // a failure never reaches the callback.
                if (data != null && data.feeds != null ) {
                    List<BaseFeed> list = data.feeds;
                    Iterator<BaseFeed> it = list.iterator();
                    // Removes every feed whose type is not 1 from the parsed list in place.
                    while(it.hasNext()){
                        BaseFeed baseFeed = it.next();
                        if(baseFeed.type != 1){
                            it.remove();
                        }
                    }
                    // The count is capped at 30: for example, 45 type-1 feeds give 30, 12 give 12,
                    // and none leads to onLiveInfo(null).
                    int count = list.size() > 30 ? 30 : list.size();
                    if (count > 0) {
                        BaseFeed baseFeed = list.get(0);
                        // If the first remaining feed is not a BaseFocusFeed or has no author, the
                        // callback is not called at all.
                        if (baseFeed != null && baseFeed instanceof BaseFocusFeed) {
                            AuchorBean bean = ((BaseFocusFeed) baseFeed).author;
                            if (bean != null) {
                                FeedLiveInfo info = new FeedLiveInfo(bean.avatar, bean.getVerifiedName(), count);
                                callback.onLiveInfo(info);
                            }
                        }
                    } else {
                        callback.onLiveInfo(null);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message,FocusData data) {
            }

            @Override
            public void onResponse(FocusData data) {
            }

        };

        // Unlike the page requests, no parser is passed to the constructor, and no offset or type
        // parameter is added.
        ModelAdapterRequest<FocusData> mRequestWithV = new ModelAdapterRequest<FocusData>(HttpConstant.FEED.GET_FEEDS, request);

        mRequestWithV.setParser(new FocusData.FocusDataParser());

        mRequestWithV.addParam("privacy", privacy);
        mRequestWithV.addParam("num", "30");
        if (!TextUtils.isEmpty(uid)) {
            mRequestWithV.addParam("uid", uid);
        }
        mRequestWithV.addParam("except_his", exceptHistory);

        HttpClient.send(mRequestWithV);
    }

    public void setListener(FeedDataLoaderListener l){
    	listener = l;
    }

    /**
     * Applies from the next refresh or load-more request.
     */
    public void setType(int type) {
        this.type = type;
    }
}
