package com.bralefen.main.feed;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.feed.stagged.AdapterUtils;

/**
 * The view type of a feed item: getViewType for the grid (staggered) views, getFeedViewType for
 * the linear feed list.
 */
public class FeedAdapter {

    public static int getViewType(BaseFeed feed) {
        return AdapterUtils.getViewType(feed);
    }

    public static int getFeedViewType(BaseFeed feed) {
        return com.bralefen.main.feed.linear.AdapterUtils.getViewType(feed);
    }
}
