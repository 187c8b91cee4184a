/*
 * Loads a moment's related videos one page at a time. An offset cursor and a hasMore flag are both
 * updated from each response. loadMore checks network, then hasMore, then the loading and
 * destroyed flags, before it sends the request and marks the loader as loading. A successful
 * response advances the cursor and hands a non-empty list to the listener; a null response or a
 * failure shows the failure toast. refresh and prefetch both continue from the current offset and
 * differ only in whether toasts appear.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.qihoo.utils.NetworkUtils;

/**
 * 处理相关视频数据加载
 */

public class MomentVideosDataLoader extends BaseVideosDataLoader {
    public static final String TAG = "ActivityVideoDetail";


    /**
     * 1 means another page is available; any other value means none.
     */
    private int hasMore = 0;
    private String momentId;
    /**
     * Cursor sent with each request and replaced by the offset in each response.
     */
    private String offset;

    public MomentVideosDataLoader(String momentId, String offset, int hasMore) {
        this.momentId = momentId;
        this.offset = offset;
        this.hasMore = hasMore;
        // An empty or "0" offset disables loading whatever hasMore was passed. For example, ("id",
        // "0", 1) yields hasMore() false.
        if (TextUtils.isEmpty(offset) || "0".equals(offset)) {
            this.hasMore = 0;
        }
    }


    @Override
    public boolean hasMore() {
        return hasMore == 1;
    }

    @Override
    public void refresh() {
        loadMore(0, true);
    }

    @Override
    public void loadMore(int num, final boolean canToast) {
        LivingLog.debug(TAG, "加载精彩瞬间小视频:isLoading:", isLoading(), "isDestroyed:", isDestroyed(), "hasMore:", hasMore(), "num:", num, "canToast:", canToast);
        // Network is checked first, so the offline toast appears even while a request is already
        // running.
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
        ModelRequestListener listener = new ModelRequestListener<MomentBean>() {

            @Override
            public void onAsyncResponse(MomentBean response) {
                logResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, MomentBean response) {
                handleLoadMoreFailure(error, errno, msg, response);
            }

            @Override
            public void onResponse(MomentBean response) {
                handleLoadMoreSuccess(response);
            }

            public void handleLoadMoreSuccess(MomentBean response) {
                LivingLog.debug(TAG, "loadMore加载成功,:response:", response);
                // After cancel the result is ignored, and the loading flag is not reset.
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                if (response == null) {
                    // A null body is treated as a failure, so the loading flag is reset and the
                    // failure toast shown.
                    this.handleLoadMoreFailure(null, -1, null, null);
                    return;
                }
                // The cursor and hasMore change before the list is checked, so an empty page still
                // advances the cursor or ends paging.
                hasMore = response.more;
                offset = response.offset;
                if (Utils.isEmpty(response.list)) {
                    showToast(canToast, R.string.video_loadmore_failure);
                    return;
                }

                // Without a listener the page is discarded, though the cursor has already moved
                // past it.
                if (MomentVideosDataLoader.this.listener == null) {
                    return;
                }

                if (Utils.isEmpty(response.list)) {
                    showToast(canToast, R.string.video_loadmore_failure);
                    return;
                }
                MomentVideosDataLoader.this.listener.onVideosLoaded(response.list);
            }

            public void handleLoadMoreFailure(HttpError error, int errno, String msg, MomentBean response) {
                LivingLog.debug(TAG, "加载更多:加载失败:", "errno:", errno, "msg:", msg, "response:", response);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                showToast(canToast, R.string.video_loadmore_failure);
            }

            public void logResponse(MomentBean response) {
                LivingLog.debug(TAG, "加载成功,:response:", response);
            }
        };
        // The task is kept so that cancel can abort it; the loading flag is set right after the
        // request is sent.
        task = VideoUtil.requestRelatedVideos(momentId, offset, listener);
        setLoading(true);
    }

    @Override
    public void prefetch() {
        // Same request as refresh, but failures show no toast.
        loadMore(0, false);
    }
}
