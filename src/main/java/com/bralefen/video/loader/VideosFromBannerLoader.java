/*
 * Pages through the videos tied to one banner, named by bannerId and bannerType, and forwards
 * feeds of type 4 to the base class's listener. Paging starts on whatever the arguments are, and
 * the first empty page turns it off. The caller's page size is kept as text and used only by
 * prefetch, while refresh uses a fixed 20. loadMore applies the same gates as the other loaders,
 * sends VideoUtil.requestBannerVideos with the count turned back into a string, and marks loading
 * until a callback clears it.
 */
package com.bralefen.video.loader;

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
 * 来自 banner 的滑动小视频的数据加载器
 */

public class VideosFromBannerLoader extends BaseVideosDataLoader {
    /**
     * Set true by the constructor and again after every non-empty page; false only after an empty
     * page.
     */
    private boolean hasMore = false;
    private String offset;
    private String bannerId;
    private String bannerType;
    /**
     * Caller's page size as text; prefetch parses it with Integer.parseInt, so it has to hold a
     * decimal integer.
     */
    private String pageSizeText;
    private static final int pageSize = 20;
    public static final String activityTag = "ActivityVideoDetail";

    public VideosFromBannerLoader(String bannerId, String bannerType, String offset, String pageSize) {
        this.bannerId = bannerId;
        this.bannerType = bannerType;
        this.offset = offset;
        this.pageSizeText = pageSize;
        // Unlike the square loaders, an empty or "0" offset does not turn paging off here.
        this.hasMore = true;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void refresh() {
        // Refresh uses 20, not the caller's page size, and keeps the current offset.
        loadMore(pageSize, true);
    }

    @Override
    public void loadMore(int loadCountPerTime, final boolean shouldShowToast) {
        LivingLog.log(activityTag, "加载热门Banner视频:isLoading:", isLoading(), "isDestroyed:", isDestroyed(), "hasMore:", hasMore(), "num:", loadCountPerTime, "canToast:", shouldShowToast);
        //判断是否有网，如果没网则无需加载
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            showToast(shouldShowToast, R.string.video_network_unavailable);
            return;
        }
        // With paging off the failure toast shows (if allowed) and no request is sent.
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
                // A null response is treated as a failure with errno -1.
                if (response == null) {
                    handleFailure(null, -1, null, null);
                    return;
                }

                List<BaseFeed> feeds = response.feeds.data;
                // The offset advances even when the page turns out empty.
                offset = response.offset;
                // An empty page is the only thing that stops paging.
                if (Utils.isEmpty(feeds)) {
                    hasMore = false;
                    showToast(shouldShowToast, R.string.video_loadmore_failure);
                    return;
                } else {
                    hasMore = true;
                }
                if (listener == null) {
                    return;
                }
                ArrayList<BaseFeed> videos = new ArrayList<>();
                for (BaseFeed baseFeed : feeds) {
                    // Only non-null feeds of type 4 are kept; the rest are skipped, though the
                    // offset has already moved past them.
                    if (baseFeed != null && baseFeed.type == 4) {
                        videos.add(baseFeed);
                    }
                }
                // A non-empty page with no type-4 feeds toasts instead of calling the listener,
                // and hasMore stays true.
                if (Utils.isEmpty(videos)) {
                    showToast(shouldShowToast, R.string.video_loadmore_failure);
                } else {
                    listener.onVideosLoaded(videos);
                }
            }

            public void handleFailure(HttpError error, int errno, String msg, VideoFeedData response) {
                LivingLog.log(activityTag, "加载更多:加载失败:", "errno:", errno, "msg:", msg, "response:", response);
                if (isDestroyed()) {
                    return;
                }
                // Failure keeps offset and hasMore, so the same page can be requested again.
                setLoading(false);
                showToast(shouldShowToast, R.string.video_loadmore_failure);
            }

            public void handleAsyncResponse(VideoFeedData response) {
                LivingLog.log(activityTag, "loadMore加载成功,:response:", response);
            }
        };
        // The count goes out as a string, e.g. 20 becomes "20".
        task = VideoUtil.requestBannerVideos(bannerId, bannerType, offset, String.valueOf(loadCountPerTime), lis);
        setLoading(true);
    }

    @Override
    public void prefetch() {
        // Prefetch shows toasts, unlike the square loaders' prefetch; for example a constructor
        // size of "30" loads 30 items.
        loadMore(Integer.parseInt(pageSizeText), true);
    }
}
