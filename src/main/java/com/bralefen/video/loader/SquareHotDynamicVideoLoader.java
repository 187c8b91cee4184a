/*
 * Pages through a ranked feed list for the hot-dynamic screen, keeping only feeds of type 4 and
 * passing them to the base class's listener. The constructor fixes the rank name, the starting
 * offset and whether paging is allowed; refresh and prefetch both call loadMore with 50 items and
 * differ only in whether toasts show. loadMore checks network, hasMore, the loading flag and
 * destruction in that order, then sends one request through VideoUtil.requestFocusVideos and marks
 * the loader as loading until a callback clears it. Each non-null response replaces mOffset, and
 * each non-empty one replaces hasMore, so the next call continues where the server left off.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门动态页小视频列表的数据加载器
 */
public class SquareHotDynamicVideoLoader extends BaseVideosDataLoader {

    /**
     * Cleared when the constructor sees a missing rank or offset, or when a page comes back empty;
     * otherwise it takes the server's more flag.
     */
    private boolean hasMore;
    /**
     * Offset for the next request, replaced by every non-null response's offset, even when that
     * page is empty.
     */
    private String mOffset;
    private String mRankName;
    /**
     * One parser instance reused for every request this loader sends.
     */
    private IParser<FocusData> focusDataParser = new FocusData.FocusDataParser();

    private final String tag = SquareHotDynamicVideoLoader.class.getSimpleName();

    /**
     * Page size shared by refresh and prefetch.
     */
    private static final int pageSize = 50;

    public SquareHotDynamicVideoLoader(String rankName, String offset, boolean more) {
        mRankName = rankName;
        mOffset = offset;
        hasMore = more;
        // An offset of "0" counts as missing: for example ("rank", "0", true) starts with hasMore
        // false, and since only a response can set it true again, this loader never sends a
        // request.
        if (TextUtils.isEmpty(mRankName) || TextUtils.isEmpty(mOffset) || "0".equals(mOffset)) {
            hasMore = false;
        }
        LivingLog.d(tag, "**SquareHotDynamicVideoLoader**mRankName=" + mRankName + ",mOffset=" + mOffset + ",mHasMore=" + more);
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void refresh() {
        // Refresh does not reset mOffset, so it continues from the current offset, only with
        // toasts enabled.
        loadMore(pageSize, true);
    }

    @Override
    public void loadMore(int loadCountPerTime, final boolean shouldShowToast) {
        LivingLog.log(tag, "加载来自热门动态页的更多小视频", ",mRankName=" + mRankName, ",mOffset=" + mOffset, ",mHasMore=" + hasMore);
        //判断是否有网，如果没网则无需加载
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            showToast(shouldShowToast, R.string.video_network_unavailable);
            return;
        }
        // Checked before the loading flag, so a loader without more pages toasts even while a
        // request is in flight.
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

        // Each raw callback is cast to FocusData and routed to a typed handler; only the response
        // and failure handlers change state.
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
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                // A null body takes the failure path with errno -1, which clears loading and shows
                // the failure toast.
                if (response == null) {
                    handleFailure(null, -1, null, null);
                    return;
                }

                List<BaseFeed> feeds = response.feeds;
                // Stored before the empty check, so a later call resumes from the server's new
                // offset even after an empty page.
                mOffset = response.offset;
                if (Utils.isEmpty(feeds)) {
                    // An empty page ends paging; later loadMore calls only toast.
                    hasMore = false;
                    showToast(shouldShowToast, R.string.video_loadmore_failure);
                    return;
                } else {
                    hasMore = response.more;
                }
                // Without a listener the page is dropped after offset and hasMore have already
                // advanced.
                if (listener == null) {
                    return;
                }
                ArrayList<BaseFeed> videos = new ArrayList<>();
                for (BaseFeed baseFeed : feeds) {
                    // Example: a page of 50 feeds holding 3 non-null items of type 4 hands a list
                    // of 3 to the listener.
                    if (baseFeed != null && baseFeed.type == 4) {
                        videos.add(baseFeed);
                    }
                }
                // A page with feeds but none of type 4 still keeps the server's more flag, so the
                // next call can go further.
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
                // Offset and hasMore are left as they were, so a retry resends the same request.
                showToast(shouldShowToast, R.string.video_loadmore_failure);
            }

            public void handleAsyncResponse(FocusData response) {
                LivingLog.d(tag, "**onAsyncResponse**");
            }
        };
        task = VideoUtil.requestFocusVideos(mOffset, mRankName, loadCountPerTime, lis, focusDataParser);
        setLoading(true);
    }

    @Override
    public void prefetch() {
        // Prefetch is the same 50-item load without toasts.
        loadMore(pageSize, false);
    }
}
