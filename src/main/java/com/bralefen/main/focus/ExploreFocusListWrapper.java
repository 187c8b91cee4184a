/*
 * Wraps the follow feed list and fills a custom empty state from the data the loader returns.
 * After setupList it registers itself as the refresh callback, so head loads go to
 * applyDataWrapper. That method stores the recommend feed and the counts that showEmptyView later
 * passes to the FeedEmptyView. The other view states hide that empty view, so only the empty state
 * shows it.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bralefen.bean.RecommendFollowFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.location.Location;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.empty.FeedEmptyView;
import com.bralefen.main.feed.linear.RecommendFollowView;
import com.bralefen.user.UserUtils;

/**
 * 关注的feed列表
 */
public class ExploreFocusListWrapper extends RecyclerListViewWrapper<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> implements RecyclerListViewWrapper.OnRefreshCallBack<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> {


    public void handleFocusData(FocusData localFocusData, boolean isFrist, boolean isLocal) {
    }

    /**
     * Footer pages are passed to handleFocusData, whose body is empty.
     */
    @Override
    public void onFootLoaded(FocusData o, boolean isFrist, boolean isLocal) {
        handleFocusData(o, isFrist, isLocal);
    }

    /**
     * Head loads are stored by applyDataWrapper. showEmptyView then reads the stored values.
     */
    @Override
    public void onHeadLoaded(ExploreFocusDataLoader.ExploreFocusDataWrapper o, boolean isFrist, boolean isLocal) {
        applyDataWrapper(o, isFrist, isLocal);
    }

    FeedEmptyView feedEmptyView;

    public ExploreFocusListWrapper(Context context) {
        super(context);
    }

    public ExploreFocusListWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The custom empty view must be set before the empty state appears, or showEmptyView only does
     * the base behaviour. The listener is handed on to the view's recommend-follow section.
     */
    public void setFeedEmptyView(FeedEmptyView view, RecommendFollowView.Listener listener) {
        feedEmptyView = view;
        feedEmptyView.setRecommandFollowViewListener(listener);
    }

    /**
     * The custom empty view is filled only when filterType is 0, and only if one has been set.
     */
    @Override
    public void showEmptyView() {
        super.showEmptyView();
        if (filterType == 0) {
            if (feedEmptyView != null) {
                feedEmptyView.loadAvatar(UserUtils.getUserAvatar());
                // A latitude of exactly 0 selects mode 1, and any other latitude selects mode 0.
                // The same counts are passed in both cases.
                if (Location.getLatitude() == 0) {
                    feedEmptyView.setMode(1, recommendNum, followingCount);
                } else {
                    feedEmptyView.setMode(0, recommendNum, followingCount);
                }
                feedEmptyView.setVisibility(VISIBLE);
                feedEmptyView.setRecommendFeed(recommendFeed, followCount);
            }
        }
    }

    /**
     * Error, loading and content states each stop the empty view's scrolling and hide it, so it
     * never stays under other content.
     */
    @Override
    public void showErrorView() {
        super.showErrorView();
        if(feedEmptyView!=null){
            feedEmptyView.stopScrolling();
            feedEmptyView.setVisibility(GONE);
        }
    }

    @Override
    public void showLoadingView() {
        super.showLoadingView();
        if(feedEmptyView!=null){
            feedEmptyView.stopScrolling();
            feedEmptyView.setVisibility(GONE);
        }
    }

    @Override
    public void showContentView() {
        super.showContentView();
        if(feedEmptyView!=null){
            feedEmptyView.stopScrolling();
            feedEmptyView.setVisibility(GONE);
        }
    }

    /**
     * The super call comes first; registering this wrapper afterwards routes load results to
     * onHeadLoaded and onFootLoaded.
     */
    @Override
    public void setupList(RecyclerView.LayoutManager layoutManager, RefreshAdapter<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> adapter, RefreshListener<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> dataLoader, RecyclerView.ItemDecoration itemDecoration) {
        super.setupList(layoutManager, adapter, dataLoader, itemDecoration);
        setOnRefreshCallBack(this);
    }

    /**
     * These two values are set by applyDataWrapper and read by showEmptyView.
     */
    private RecommendFollowFeed recommendFeed;
    private int followCount;

    /**
     * A null wrapper resets the recommend feed and the follow count. Otherwise each value is
     * updated only when its own condition holds, and keeps its previous value when it does not.
     */
    public void applyDataWrapper(ExploreFocusDataLoader.ExploreFocusDataWrapper value, boolean isFrist, boolean isLocal) {
        // recommendNum and followingCount are not reset here, so they keep the values from the
        // last load.
        if (value == null) {
            recommendFeed = null;
            followCount = 0;
        }else{
            // The follow count is taken from the wrapper on every non-null load, before the feed
            // check that uses it.
            followCount = value.getFollowings2();
            // 唯一的一条feed是推荐关注（type 15）
            if (value.getFocusData() != null && value.getFocusData().feeds.size() == 1 && value.getFocusData().feeds.get(0).type == 15) {
                // Runs only when the feed list holds exactly one item of type 15; in that case the
                // item is cast and given the current follow count.
                recommendFeed = (RecommendFollowFeed) value.getFocusData().feeds.get(0);
                recommendFeed.setFollowCount(followCount);
            }
            // The empty-state numbers are updated only when there are no feeds and a recommend
            // block exists.
            if (value.hasNoFeeds()) {
                FocusData data = value.getFocusData();
                if (data != null && data.recommend != null) {
                    recommendNum = data.recommend.num;
                    followingCount = data.followings;
                }
            }
        }

    }

    /**
     * These three fields are read when the empty state is shown; all start at 0.
     */
    private int recommendNum;
    private int followingCount;
    private int filterType;

    /**
     * Use 0 to enable the custom empty view in showEmptyView; any other value turns it off.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }
}
