/*
 * Contract for feed row views: AdapterUtils binds them through updateFeed, and
 * LinearFeedStateManager reads their state when they are recycled.
 */
package com.bralefen.main.feed.linear;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.linear.component.LinearShowConfig;

public interface FocusFeedUpdateInterface {
    void updateFeed(BaseFocusFeed feed, LinearFeedState stateManager, LinearShowConfig config, int position);
    LinearFeedState getFeedState();
    BaseFeed getFeed();
}
