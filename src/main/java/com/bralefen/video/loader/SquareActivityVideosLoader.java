/*
 * Loads an activity's videos a page at a time, using an offset cursor and a hasMore flag that each
 * response replaces. loadMore passes the requested count to the server after the network, hasMore,
 * loading and destroyed checks. A successful response delivers only type 4 feeds to the listener.
 * A null response, an empty page or a page without type 4 feeds shows the failure toast when
 * toasts are allowed. refresh asks for PAGE_SIZE items with toasts, and prefetch asks for ten
 * fewer without them.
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
 * 广场活动小视频
 */

public class SquareActivityVideosLoader extends BaseVideosDataLoader {
    /**
     * refresh requests 50 items and prefetch requests 40.
     */
    private static final int PAGE_SIZE = 50;
    public static final String TAG = "ActivityVideoDetail";


    private boolean hasMore = false;
    private String activityId;
    private String offset;

    public SquareActivityVideosLoader(String activityId, String offset, boolean hasMore) {
        this.activityId = activityId;
        this.offset = offset;
        this.hasMore = hasMore;
        // An empty activity id also disables loading, as do an empty or "0" offset.
        if (TextUtils.isEmpty(offset) || "0".equals(offset) || TextUtils.isEmpty(activityId)) {
            this.hasMore = false;
        }
    }


    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void refresh() {
        loadMore(PAGE_SIZE, true);
    }

    @Override
    public void loadMore(int num, final boolean canToast) {
        LivingLog.debug(TAG, "加载更多广场活动小视频:isLoading:", isLoading(), "isDestroyed:", isDestroyed(), "hasMore:", hasMore(), "num:", num, "canToast:", canToast);
        // Network is checked first, so the offline toast can appear even while a request is
        // already running.
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            showToast(canToast, R.string.video_network_unavailable);
            return;
        }
        if (!hasMore()) {
            showToast(canToast, R.string.video_loadmore_failure);
            return;
        }
        // Overlapping calls, and calls made after cancel, are dropped silently.
        if (isLoading() || isDestroyed()) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<VideoFeedData>() {

            @Override
            public void onAsyncResponse(VideoFeedData response) {
                logResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VideoFeedData response) {
                handleLoadMoreFailure(error, errno, msg, response);
            }

            @Override
            public void onResponse(VideoFeedData response) {
                handleLoadMoreSuccess(response);
            }

            public void handleLoadMoreSuccess(VideoFeedData response) {
                LivingLog.debug(TAG, "loadMore加载成功,:response:", response);
                // After cancel the result is ignored, and the loading flag is not reset.
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                if (response == null) {
                    this.handleLoadMoreFailure(null, -1, null, null);
                    return;
                }
                // response.feeds must be non-null here. hasMore and offset are replaced before any
                // list check, so later calls continue from this response even if it brings nothing
                // usable.
                hasMore = response.more;
                List<BaseFeed> feeds = response.feeds.data;
                offset = response.offset;
                if (Utils.isEmpty(feeds)) {
                    showToast(canToast, R.string.video_loadmore_failure);
                    return;
                }

                // Without a listener the page is discarded, though the cursor has already
                // advanced.
                if (SquareActivityVideosLoader.this.listener == null) {
                    return;
                }

                // 提取视频类型(type为4)的feed数据
                ArrayList<BaseFeed> validData = new ArrayList<>();
                for (BaseFeed feed : feeds) {
                    // Null entries are skipped. A page of 50 feeds with no type 4 entries delivers
                    // nothing and shows the failure toast.
                    if (feed != null && feed.type == 4) {
                        validData.add(feed);
                    }
                }

                if (Utils.isEmpty(validData)) {
                    showToast(canToast, R.string.video_loadmore_failure);
                    return;
                }
                SquareActivityVideosLoader.this.listener.onVideosLoaded(validData);
            }

            public void handleLoadMoreFailure(HttpError error, int errno, String msg, VideoFeedData response) {
                LivingLog.debug(TAG, "加载更多:加载失败:", "errno:", errno, "msg:", msg, "response:", response);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                showToast(canToast, R.string.video_loadmore_failure);
            }

            public void logResponse(VideoFeedData response) {
                LivingLog.debug(TAG, "加载成功,:response:", response);
            }
        };
        // The task is kept so that cancel can abort it; the loading flag is set right after the
        // request is sent.
        task = VideoUtil.requestActivityVideos(activityId, num, offset, listener);
        setLoading(true);
    }

    @Override
    public void prefetch() {
        loadMore(PAGE_SIZE - 10, false);
    }
}
