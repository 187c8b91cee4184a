/*
 * ActivityView with its close button hidden, used to show the banner cards of an
 * ActivityBannerFeed.
 */
package com.bralefen.main.feed.stagged.grid;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.bean.ActivityBannerFeed;
import com.bralefen.main.explore.activity.ActivityView;

public class ActivityFeedView extends ActivityView {
    private ActivityBannerFeed feed;

    public ActivityFeedView(Context context) {
        super(context);
    }

    public ActivityFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // The close button is hidden after the parent's initView has built its views.
        super.initView();
        setCloseButtonVisible(false);
    }

    public void bindFeed(ActivityBannerFeed feed) {
        // A null feed is ignored, leaving earlier banners showing.
        if (feed == null) {
            return;
        }
        this.feed = feed;
        // The cards go to the parent's setBanners.
        setBanners(feed.cards);
    }
}
