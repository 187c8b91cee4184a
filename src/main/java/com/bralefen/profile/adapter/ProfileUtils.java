/*
 * Provides two static entry points that bind a feed into a view: one for staggered grid cells and
 * one for linear list holders, each forwarding to the matching AdapterUtils. Both adapters here
 * pass a null config to the linear one.
 */
package com.bralefen.profile.adapter;

import android.view.View;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.linear.LinearFeedState;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredFeedView;
import com.bralefen.main.feed.stagged.component.FeedGridView;

public class ProfileUtils {
    public static final void bindStaggeredFeed(int fromType, View view, BaseFeed feed, int moreMode, int coverMode, int stampMode) {
        if(fromType == 0) {
            moreMode = 1;
        }
        StaggeredFeedView.ShowConfig showConfig = new StaggeredFeedView.ShowConfig(coverMode,
                moreMode, stampMode);
        AdapterUtils.bindViewHolder(fromType, view, feed, FeedGridView.ShowConfig.DEFAULT);
    }

    public static final void bindLinearFeed(BaseFeed feed, FeedViewHolder holder, LinearFeedState state, LinearShowConfig config) {
        // Written with its full package because the imported AdapterUtils is the staggered one.
        com.bralefen.main.feed.linear.AdapterUtils.bindViewHolder(feed, holder, state, config);
    }
}
