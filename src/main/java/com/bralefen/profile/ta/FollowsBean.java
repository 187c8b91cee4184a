/*
 * Wraps followed users and their feed for a list adapter. The constructor records whether any
 * followed users exist. mergeFeeds folds focusData's feeds into feedList and sets the empty flag,
 * while appendFeeds adds further feeds after duplicate removal. getItemCount, getItem and
 * getItemViewType map adapter positions onto a header row, an optional empty row and the feed
 * rows.
 */
package com.bralefen.profile.ta;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.me.bean.FollowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注用户和动态列表数据，供FeedAdapter使用
 */
public class FollowsBean {

    public FollowInfo followInfo;
    public FocusData focusData;

    private List<BaseFeed> feedList = new ArrayList<BaseFeed>();

    private boolean hasUsers = false;
    protected boolean empty = false;

    public FollowsBean(FollowInfo data, FocusData focusData) {
        this.followInfo = data;
        this.focusData = focusData;
        if (data != null && data.users != null && data.users.size() > 0) {
            hasUsers = true;
        }
    }

    /**
     * Existing feedList items are appended to the end of focusData.feeds, and the combined list is
     * processed by FeedBeanHelper and then copied into feedList, so focusData.feeds ends up
     * holding the same items. Null or empty focusData feeds set empty and leave feedList
     * untouched.
     */
    public void mergeFeeds() {
        List<BaseFeed> feeds = focusData == null ? null : focusData.feeds;
        if (feeds == null || feeds.size() == 0) {
            empty = true;
            return;
        }
        feeds.addAll(feedList);
        feedList.clear();

        FeedBeanHelper.processFeeds(feeds);
        feedList.addAll(feeds);
        if (feedList.size() <= 0) {
            empty = true;
        } else {
            empty = false;
        }
    }

    /**
     * Returns the size of the incoming list, counted after removeDuplicates has been applied, or 0
     * when the data or its list is null.
     */
    public int appendFeeds(FocusData feedData) {
        int size = 0;
        if(feedData != null && feedData.feeds != null) {
            FeedBeanHelper.removeDuplicates(feedList, feedData.feeds);
            feedList.addAll(feedData.feeds);
            size = feedData.feeds.size();
        }
        return size;
    }

    /**
     * There are zero rows unless users exist, whatever the feeds hold. With users and 3 feeds the
     * count is 4; with users, the empty flag set and no feeds it is 2.
     */
    public int getItemCount() {
        int size = 0;
        if (hasUsers) {
            size = feedList.size();
            size++; // heading
            if (empty) {
                size++; // empty item
            }
        }
        return size;
    }

    /**
     * Row 0 is followInfo. Row 1 is this bean when empty. Every other row p maps to feedList[p-1],
     * or to feedList[p-2] when empty.
     */
    public Object getItem(int p) {
        Object data = null;
        if (p == 0) {
            data = followInfo;
        } else if (p == 1 && empty) {
            data = this;
        } else {
            p -= empty ? 2 : 1;
            data = feedList.get(p);
        }
        return data;
    }

    /**
     * The header row gets the fixed type Integer.MAX_VALUE - 1 and the empty row gets
     * Integer.MAX_VALUE - 2. Every other row takes whatever FeedAdapter returns for its feed; for
     * example, position 3 without an empty row uses feedList[2].
     */
    public int getItemViewType(int p) {
        int type = 0;
        if (p == 0) {
            type = Integer.MAX_VALUE - 1;
        } else if (p == 1 && empty) {
            type = Integer.MAX_VALUE - 2;
        } else {
            BaseFeed baseFeed = (BaseFeed) getItem(p);
            type = FeedAdapter.getFeedViewType(baseFeed);
        }
        return type;
    }

    public List<BaseFeed> getFeeds() {
        return feedList;
    }

    public boolean isUsersAvailable() {
        return hasUsers;
    }
}
