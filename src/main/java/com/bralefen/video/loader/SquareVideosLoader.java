/*
 * Pages through the square-tab video feed named by feedKey, forwarding feeds of type 4 to the base
 * class's listener. The constructor turns paging off when the offset is empty or "0" or the key is
 * empty. loadMore applies the same gates as the other loaders (network, hasMore, loading,
 * destroyed), then sends VideoUtil.requestSquareVideos with the current offset and marks loading
 * until a callback clears it. Unlike the hot-dynamic loader, every non-empty page sets hasMore
 * true, so paging stops only when a page comes back empty.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小视频广场feed 数据的获取
 */
public class SquareVideosLoader extends BaseVideosDataLoader {

    private String feedKey;
    private String offset;
    /**
     * True after every non-empty page; only an empty page or the constructor's checks make it
     * false.
     */
    private boolean hasMore = false;
    /**
     * Used by refresh; prefetch asks for 40 instead.
     */
    private static final int pageSize = 20;
    /**
     * Log tag with the same value VideosFromBannerLoader uses.
     */
    public static final String activityTag = "ActivityVideoDetail";

    public SquareVideosLoader(String feedKey, String offset, boolean hasMore) {
        this.feedKey = feedKey;
        this.offset = offset;
        this.hasMore = hasMore;
        // Example: ("key", "", true) starts with hasMore false, so every loadMore just shows the
        // failure toast.
        if (TextUtils.isEmpty(offset) || "0".equals(offset) || TextUtils.isEmpty(feedKey)) {
            this.hasMore = false;
        }
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void refresh() {
        loadMore(pageSize, true);
    }

    @Override
    public void loadMore(int loadCountPerTime, final boolean shouldShowToast) {
        LivingLog.log(activityTag, "加载更多广场tab小视频:isLoading:",isLoading(),"isDestroyed:",isDestroyed(),"hasMore:",hasMore(),"num:",loadCountPerTime,"canToast:",shouldShowToast);
        //判断是否有网，如果没网则无需加载
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            showToast(shouldShowToast, R.string.video_network_unavailable);
            return;
        }
        // Without more pages the failure toast shows (if allowed) and no request is sent.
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

        ModelRequestListener lis = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((VideoFeedData) response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object response) {
                handleFailure(error, errno, msg, (VideoFeedData) response);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((VideoFeedData) response);
            }

            public void handleResponse(VideoFeedData response) {
                LivingLog.log(activityTag, "loadMore加载成功,:response:", response);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                // A null response goes to the failure path with errno -1.
                if (response == null) {
                    handleFailure(null, -1, null, null);
                    return;
                }

                // Feeds are read from the nested response.feeds.data list, not a flat list as in
                // FocusData.
                List<BaseFeed> feeds = response.feeds.data;
                // The offset advances before the empty check, so an empty page still moves it.
                offset = response.offset;
                if (Utils.isEmpty(feeds)) {
                    hasMore = false;
                    showToast(shouldShowToast, R.string.video_loadmore_failure);
                    return;
                } else {
                    // Any non-empty page keeps paging on, however many of its items are of type 4.
                    hasMore = true;
                }
                // With no listener the page is dropped, though offset and hasMore have already
                // moved.
                if (listener == null) {
                    return;
                }
                ArrayList<BaseFeed> videos = new ArrayList<>();
                for (BaseFeed baseFeed : feeds) {
                    if (baseFeed != null && baseFeed.type == 4) {
                        videos.add(baseFeed);
                    }
                }
                // Example: a page of 20 feeds with none of type 4 shows the failure toast but
                // leaves hasMore true for the next call.
                if (Utils.isEmpty(videos)) {
                    showToast(shouldShowToast, R.string.video_loadmore_failure);
                } else {
                    listener.onVideosLoaded(videos);
                }
            }

            public void handleFailure(HttpError error, int errno, String msg, VideoFeedData response) {
                LivingLog.log(activityTag, "加载更多:加载失败:","errno:",errno,"msg:",msg,"response:",response);
                if (isDestroyed()) {
                    return;
                }
                // Failure leaves offset unchanged, so a retry asks for the same page.
                setLoading(false);
                showToast(shouldShowToast, R.string.video_loadmore_failure);
            }

            public void handleAsyncResponse(VideoFeedData response) {
                LivingLog.log(activityTag, "loadMore加载成功,:response:", response);
            }
        };
        // Arguments go in the order key, count, offset; task keeps the request handle.
        task = VideoUtil.requestSquareVideos(feedKey, loadCountPerTime, offset, lis);
        setLoading(true);
    }

    @Override
    public void prefetch() {
        // Prefetch loads 40 without toasts, twice the refresh size.
        loadMore(40, false);
    }
}
