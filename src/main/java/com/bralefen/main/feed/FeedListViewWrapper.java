/*
 * Feed list wrapper for FocusData. It shows the custom empty view only for filter 0, and in the
 * error, loading and content states it hides that view and stops its scrolling. In setupList it
 * registers itself as the refresh callback. Head loads with no feeds store the recommend count and
 * following count that the empty view later displays.
 */
package com.bralefen.main.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.location.Location;
import com.bralefen.main.feed.empty.FeedEmptyView;
import com.bralefen.user.UserUtils;

public class FeedListViewWrapper extends RecyclerListViewWrapper<FocusData, FocusData> implements RecyclerListViewWrapper.OnRefreshCallBack {

    public void setFeedEmptyView(FeedEmptyView emptyView) {
        this.feedEmptyView = emptyView;
    }

    FeedEmptyView feedEmptyView;

    public FeedListViewWrapper(Context context) {
        super(context);
    }

    public FeedListViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        // Other filters fall back to the base empty view. Mode 0 is used when a latitude is known
        // and 1 when it is 0.0; the counts come from the last head load that had no feeds.
        if (filterType == 0 && feedEmptyView != null) {
            String imgUrl = UserUtils.getUserAvatar();
            feedEmptyView.loadAvatar(imgUrl);
            if (Location.getLatitude() != 0.0) {
                feedEmptyView.setMode(0, recommendNum, followingCount);
            } else {
                feedEmptyView.setMode(1, recommendNum, followingCount);
            }
            feedEmptyView.setVisibility(VISIBLE);
            feedEmptyView.startScrolling();
        }
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        if (feedEmptyView != null) {
            feedEmptyView.stopScrolling();
            feedEmptyView.setVisibility(GONE);
        }
    }

    @Override
    public void showLoadingView() {
        super.showLoadingView();
        if (feedEmptyView != null) {
            feedEmptyView.stopScrolling();
            feedEmptyView.setVisibility(GONE);
        }
    }

    @Override
    public void showContentView() {
        super.showContentView();
        if (feedEmptyView != null) {
            feedEmptyView.stopScrolling();
            feedEmptyView.setVisibility(GONE);
        }
    }


    @Override
    public void setupList(RecyclerView.LayoutManager layoutManager,
                          RefreshAdapter<FocusData, FocusData> listAdapter,
                          RefreshListener<FocusData, FocusData> dataLoader,
                          RecyclerView.ItemDecoration itemDecoration) {
        super.setupList(layoutManager, listAdapter, dataLoader, itemDecoration);
        // Registered after the base setup, so onHeadLoaded and onFootLoaded reach this wrapper.
        setOnRefreshCallBack(this);
    }



    private int recommendNum;
    private int followingCount;
    /**
     * Set by the fragment from the saved filter; decides whether the custom empty view is used.
     */
    private int filterType;

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public void onFootLoaded(Object dataObj, boolean isRefresh, boolean hasMoreData) {
        FocusData data = (FocusData) dataObj;
        onFeedsLoaded(data, isRefresh, hasMoreData);
    }

    @Override
    public void onHeadLoaded(Object newData, boolean isRefresh, boolean hasMoreData) {
        FocusData data = (FocusData) newData;
        updateRecommendInfo(data, isRefresh, hasMoreData);
    }

    public void onFeedsLoaded(FocusData data, boolean isRefresh, boolean hasMoreData) {

    }

    public void updateRecommendInfo(FocusData data, boolean isRefresh, boolean hasMoreData) {
        // The counts change only when a load brings no feeds but carries recommend data; a load
        // with feeds keeps the previous values. Example: an empty load with recommend.num 5 and
        // followings 12 sets 5 and 12.
        if (data == null || data.feeds == null || data.feeds.size() == 0) {
            if (data != null && data.recommend != null) {
                recommendNum = data.recommend.num;
                followingCount = data.followings;
            }
        }
    }
}
