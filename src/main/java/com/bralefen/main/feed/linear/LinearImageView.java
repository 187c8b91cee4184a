/*
 * Row view for an image feed in the linear list: a white vertical LinearLayout holding a header,
 * an image cover and a footer from one layout. AdapterUtils builds it with a listener and calls
 * updateFeed on each bind, and the listener is handed on to all three parts.
 * LinearFeedStateManager calls getFeedState on recycle, so the header's expansion can be restored
 * at the next bind.
 */
package com.bralefen.main.feed.linear;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.bean.FeedUpdateInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.feed.linear.component.cover.ImageCoverView;
import com.bralefen.main.feed.linear.component.footer.LinearFooterView;
import com.bralefen.main.feed.linear.component.header.LinearHeaderView;

public class LinearImageView extends LinearLayout implements FocusFeedUpdateInterface {
    private LinearHeaderView headerView;
    private ImageCoverView coverView;
    private LinearFooterView footerView;
    private Listener listener;
    private BaseFocusFeed feed;

    public LinearImageView(Context context) {
        super(context);
        initViews(context);
    }

    public LinearImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LinearImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Called by every constructor, so the three child views exist before setListener or updateFeed
     * is called. The layout must contain header_view, cover_view and footer_view of these classes,
     * or the casts fail.
     */
    private void initViews(Context context) {
        setBackgroundColor(0xffffffff);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.linear_feed_image_view, this);
        headerView = (LinearHeaderView) findViewById(R.id.header_view);
        coverView = (ImageCoverView) findViewById(R.id.cover_view);
        footerView = (LinearFooterView) findViewById(R.id.footer_view);
    }

    @Override
    public void updateFeed(BaseFocusFeed feed, LinearFeedState stateManager, LinearShowConfig config, int position) {
        this.feed = feed;
        // A null state, for example at a position never recycled, binds the header collapsed.
        boolean originExpanded = false;
        boolean titleExpanded = false;
        if (stateManager != null) {
            // headerVisible is passed to bind as its second argument and footerVisible as its
            // third. getFeedState fills these fields from isTitleExpanded and
            // isForwardTitleExpanded, in that order.
            originExpanded = stateManager.headerVisible;
            titleExpanded = stateManager.footerVisible;
        }
        headerView.bind(feed, originExpanded, titleExpanded, config);
        // Forward feeds (type 5) get a different cover style through the shared LinearLiveView
        // helper before the cover is bound.
        boolean cateActivity = feed.type == 5;
        LinearLiveView.applyCoverStyle(coverView, cateActivity);
        coverView.bindFeed(feed);
        footerView.bindFeed(feed, position);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        headerView.setListener(listener);
        coverView.setListener(listener);
        footerView.setListener(listener);
    }

    @Override
    public BaseFeed getFeed() {
        // Null until the first updateFeed.
        return feed;
    }

    @Override
    public LinearFeedState getFeedState() {
        // Builds a new snapshot on every call, read from the header only.
        return new LinearFeedState(headerView.isTitleExpanded(), headerView.isForwardTitleExpanded());
    }

    public interface Listener extends LinearFooterView.Listener, LinearHeaderView.Listener  {

    }

    public void updateInfo(FeedUpdateInfo info) {
        // Passes the update to the footer only; the header and cover are not redrawn.
        footerView.onFeedUpdated(info);
    }
}
