/*
 * Adapts the generic RecyclerListViewWrapper to collected-room data by acting as its own refresh
 * callback. setupList registers that callback after the base setup. Head loads record the feed
 * count and, when present, the recommendation and following counts from the loader's wrapper. Foot
 * loads are passed to updateData.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;

public class MyCollectProomListWrapper extends RecyclerListViewWrapper<MyCollectProomDataLoader.ExploreFocusDataWrapper, FocusData> implements RecyclerListViewWrapper.OnRefreshCallBack {

    /**
     * Counts taken from the latest head load; recommendNum and followingCount keep their old
     * values when a load carries no recommendation.
     */
    private int itemCount;
    private int recommendNum;
    private int followingCount;
    private int filterType;

    public MyCollectProomListWrapper(Context context) {
        super(context);
    }

    public MyCollectProomListWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setupList(RecyclerView.LayoutManager layoutManager, RefreshAdapter<MyCollectProomDataLoader.ExploreFocusDataWrapper, FocusData> adapter, RefreshListener<MyCollectProomDataLoader.ExploreFocusDataWrapper, FocusData> listener, RecyclerView.ItemDecoration decoration) {
        super.setupList(layoutManager, adapter, listener, decoration);
        // Registers this wrapper as the refresh callback only after the base setup, so head and
        // foot loads reach onHeadLoaded and onFootLoaded.
        setOnRefreshCallBack(this);
    }

    @Override
    public void onHeadLoaded(Object data, boolean fromTabShown, boolean update) {
        // Assumes head data is an ExploreFocusDataWrapper; any other type fails the cast.
        updateFromWrapper((MyCollectProomDataLoader.ExploreFocusDataWrapper) data, fromTabShown, update);
    }

    @Override
    public void onFootLoaded(Object data, boolean notClickRefresh, boolean isLoadMore) {
        updateData((FocusData) data, notClickRefresh, isLoadMore);
    }

    public void updateFromWrapper(MyCollectProomDataLoader.ExploreFocusDataWrapper wrapper, boolean nResume, boolean loadMore) {
        // A null wrapper resets only itemCount to 0; recommendNum and followingCount keep their
        // previous values.
        if (wrapper == null) {
            itemCount = 0;
            return;
        }
        // itemCount is the feed list size, or 0 when the wrapper reports no feeds.
        itemCount = wrapper.isFeedsEmpty() ? 0 : wrapper.getFocusData().feeds.size();

        if (wrapper.getFocusData() != null) {
            FocusData data = wrapper.getFocusData();
            // Both counts are copied only when a recommendation is present; otherwise the previous
            // values stay.
            if (data != null && data.recommend != null) {
                recommendNum = data.recommend.num;
                followingCount = data.followings;
            }
        }
    }

    /**
     * Stores the filter type that the fragment read from preferences.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void updateData(FocusData data, boolean nResume, boolean loadMore) {
    }
}
