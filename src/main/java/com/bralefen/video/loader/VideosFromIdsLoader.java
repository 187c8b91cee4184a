/*
 * Loads a fixed set of videos by their ids, then pages onward through a named feed loop. prefetch
 * sends one request with videoIds through VideoUtil.requestFocusDataByIds, turns each type-4 feed
 * into a new VideoFeed holding only image and relateid, keeps type-5 forwards whose origin is a
 * video, and reports through onVideosLoaded, through onLoadStarted when nothing usable came back,
 * or through onError on failure. loadMore pages with offset and the server's more flag, but only
 * when loopName is "hot_feeds"; for any other loop it passes the gates and returns without a
 * request. Both paths share the loading flag, so a request in flight from one blocks the other.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class VideosFromIdsLoader extends BaseVideosDataLoader {

    /**
     * Request type for paging, set to "hotnewfeeds" right before the hot_feeds request.
     */
    private String feedType; // 视频所属的分组类别
    /**
     * False from the start whenever loopName is empty; after that only the hot_feeds response path
     * changes it.
     */
    private boolean hasMore;
    private String offset;
    /**
     * Ids sent unchanged in the prefetch request.
     */
    private String videoIds;
    /**
     * Picks the paging branch in loadMore; only "hot_feeds" leads to a request.
     */
    private String loopName;
    /**
     * Page size used by refresh.
     */
    private static final int pageSize = 50;
    private IParser<FocusData> focusDataParser = new FocusData.FocusDataParser();
    public static final String tag = "VideosFromIdsLoader";

    public VideosFromIdsLoader(String loopName, String videoIds, boolean more, String offset) {
        this.loopName = loopName;
        this.videoIds = videoIds;
        this.offset = offset;
        // Example: ("", ids, true, "10") gives hasMore false, so loadMore only toasts, while
        // prefetch still runs because it never reads hasMore.
        this.hasMore = TextUtils.isEmpty(loopName) ? false : more;
        LivingLog.e(tag, "mLoadMoreVideoLoop=" + loopName + ",mVideoIds=" + videoIds + ",mOffset=" + this.offset + ",mHasMore=" + this.hasMore);
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void refresh() {
        // Refresh pages onward from the current offset; it does not repeat the id request.
        loadMore(pageSize, true);
    }

    @Override
    public void prefetch() {
        //判断是否有网，如果没网则无需加载
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            // Prefetch toasts regardless of caller and also sends the same text to onError, so a
            // listener has to be set before it is called.
            showToast(true, R.string.video_network_unavailable);
            listener.onError(StringUtils.getString(R.string.video_network_unavailable));
            return;
        }
        //判断是否正在加载中，如果是则无需加载
        if (isLoading()) {
            return;
        }

        //判断是否已销毁，销毁了则无需加载
        if (isDestroyed()) {
            return;
        }

        // Callbacks for the id request; onAsyncResponse does nothing.
        ModelRequestListener lis = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((FocusData) response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object response) {
                handleFailure(error, errno, msg, (FocusData) response);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((FocusData) response);
            }

            public void handleResponse(FocusData response) {
                LivingLog.log(tag, "preLoad加载成功,:response:", response);
                if (isDestroyed()) {
                    return;
                }
                // Null goes to the failure path before loading is cleared here; handleFailure
                // clears it and reports onError.
                if (response == null) {
                    handleFailure(null, -1, null, null);
                    return;
                }
                setLoading(false);
                // An empty result reports onLoadStarted rather than an error.
                if (Utils.isEmpty(response.feeds)) {
                    listener.onLoadStarted();
                    return;
                }
                ArrayList<BaseFeed> videos = new ArrayList<>();
                // 原视频已删除的转发，仅在没有其他视频时使用第一条
                List<BaseFeed> deletedVideos = new ArrayList<>();
                // Walks the feeds in order: type 4 becomes a minimal VideoFeed, type 5 is kept
                // only when its origin is a video and is split by whether that origin is deleted,
                // and nulls and other types are dropped.
                for (BaseFeed baseFeed : response.feeds) {
                    if (baseFeed == null) {
                        continue;
                    }
                    if (baseFeed.type == 4) {
                        // The feed is rebuilt with only its image and related id, read through
                        // VideoUtil helpers.
                        VideoFeed videoFeed = new VideoFeed();
                        videoFeed.image = VideoUtil.getFeedImage(baseFeed);
                        videoFeed.relateid = VideoUtil.getFeedRelateId(baseFeed);
                        videos.add(videoFeed);
                    } else if (baseFeed.type == 5) {//处理转发视频
                        // The cast relies on every type-5 feed being a ForwardFeed.
                        ForwardFeed forwardFeed = (ForwardFeed) baseFeed;
                        if (forwardFeed.originIsVideo()) {
                            if (forwardFeed.isOriginDeleted()) {
                                deletedVideos.add(forwardFeed);
                            } else {
                                videos.add(forwardFeed);
                            }
                        }
                    }
                }
                // Deleted-origin forwards are a fallback: three of them and no other videos give a
                // list holding just the first, and with any other video they are all dropped.
                if (Utils.isEmpty(videos) && deletedVideos.size() > 0) {
                    videos.add(deletedVideos.get(0));
                }
                // If nothing usable is left, onLoadStarted is reported, as for an empty result.
                if (videos.size() > 0) {
                    listener.onVideosLoaded(videos);
                } else {
                    listener.onLoadStarted();
                }
            }

            public void handleFailure(HttpError error, int errno, String msg, FocusData response) {
                LivingLog.log(tag, "加载更多:加载失败:", "errno:", errno, "msg:", msg, "response:", response);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                // An empty server message is replaced by a generic retry tip, which is both
                // toasted and passed to onError.
                if (TextUtils.isEmpty(msg)) {
                    msg = StringUtils.getString(R.string.load_failed_retry_tip);
                }
                showToast(true, msg);
                listener.onError(msg);
            }

            public void handleAsyncResponse(FocusData response) {

            }
        };
        VideoUtil.requestFocusDataByIds(videoIds, lis);
        setLoading(true);

    }

    @Override
    public void loadMore(int loadCountPerTime, final boolean shouldShowToast) {
        LivingLog.log(tag, "加载更多小视频", ",mLoadMoreVideoLoop=" + loopName, ",mOffset=" + offset, ",mHasMore=" + hasMore);
        //判断是否有网，如果没网则无需加载
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            showToast(shouldShowToast, R.string.video_network_unavailable);
            return;
        }
        // hasMore gates only this paging path; prefetch never checks it.
        if (!this.hasMore()) {
            showToast(shouldShowToast, R.string.video_loadmore_failure);
            return;
        }
        //判断是否正在加载中，如果是则无需加载
        if (isLoading()) {
            return;
        }
        //判断是否已销毁，销毁了则无需加载
        if (isDestroyed()) {
            return;
        }
        // Any other loop name leaves loadMore without a request or a toast.
        if (loopName.equals("hot_feeds")) {
            // The hot_feeds loop maps to the "hotnewfeeds" request type.
            feedType = "hotnewfeeds";
            ModelRequestListener lis = new ModelRequestListener() {
                @Override
                public void onAsyncResponse(Object response) {
                    handleAsyncResponse((FocusData) response);
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, Object response) {
                    handleFailure(error, errno, msg, (FocusData) response);
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((FocusData) response);
                }

                public void handleResponse(FocusData response) {
                    LivingLog.d(tag, "**onResponse**response feeds size=" + (response == null ? 0 : response.feeds.size()) + response);
                    // Loading is cleared as soon as the callback arrives, before the null check.
                    setLoading(false);
                    if (response == null) {
                        handleFailure(null, -1, null, null);
                        return;
                    }

                    List<BaseFeed> feeds = response.feeds;
                    // The offset advances before the empty check, so an empty page still moves it.
                    offset = response.offset;
                    if (Utils.isEmpty(feeds)) {
                        hasMore = false;
                        showToast(shouldShowToast, R.string.video_loadmore_failure);
                        return;
                    } else {
                        // Non-empty pages take the paging state from the server's more flag.
                        hasMore = response.more;
                    }
                    if (listener == null) {
                        return;
                    }
                    ArrayList<BaseFeed> videos = new ArrayList<>();
                    for (BaseFeed baseFeed : feeds) {
                        // Unlike prefetch, only type-4 feeds are passed on, as received and
                        // without rebuilding.
                        if (baseFeed != null && baseFeed.type == 4) {
                            videos.add(baseFeed);
                        }
                    }
                    // A page with no type-4 feeds toasts but keeps hasMore as the server set it.
                    if (Utils.isEmpty(videos)) {
                        showToast(shouldShowToast, R.string.video_loadmore_failure);
                    } else {
                        listener.onVideosLoaded(videos);
                    }
                }

                public void handleFailure(HttpError error, int errno, String msg, FocusData response) {
                    LivingLog.d(tag, "**onFailure**");
                    if (isDestroyed()) {
                        return;
                    }
                    setLoading(false);
                    // Failure keeps offset and hasMore, so a retry sends the same request.
                    showToast(shouldShowToast, R.string.video_loadmore_failure);
                }

                public void handleAsyncResponse(FocusData response) {
                    LivingLog.d(tag, "**onAsyncResponse**");
                }
            };
            // The request passes feedType in the rank-name position, with the stored offset and
            // the shared parser.
            task = VideoUtil.requestFocusVideos(offset, feedType, loadCountPerTime, lis, focusDataParser);
            setLoading(true);
        }
    }
}
