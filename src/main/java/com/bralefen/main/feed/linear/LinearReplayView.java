/*
 * Shows a replay feed entry as a header, a replay cover and a footer, stacked vertically.
 * updateFeed stores the feed for getFeed and binds the header with visibility flags from the
 * optional state. It then applies LinearLiveView's shared forward cover styling, binds the cover
 * with the forward flag, and binds the footer with the list position. setListener gives one
 * listener, which combines the three child listener types, to every child.
 */
package com.bralefen.main.feed.linear;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.feed.linear.component.cover.ReplayCoverView;
import com.bralefen.main.feed.linear.component.footer.LinearFooterView;
import com.bralefen.main.feed.linear.component.header.LinearHeaderView;

public class LinearReplayView extends LinearLayout implements FocusFeedUpdateInterface {

    private LinearHeaderView headerView;
    private ReplayCoverView coverView;
    private LinearFooterView footerView;

    private Listener listener;

    private BaseFocusFeed focusFeed;

    public LinearReplayView(Context context) {
        super(context);
        initView(context);
    }

    public LinearReplayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinearReplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.linear_feed_replay_view, this);
        headerView = findViewById(R.id.header_view);
        coverView = findViewById(R.id.cover_view);
        footerView = findViewById(R.id.footer_view);
    }

    /**
     * A null feedState leaves both flags false, and feed must be non-null because its type is
     * read. Unlike the live view, the cover receives the forward flag itself rather than a
     * background colour.
     */
    @Override
    public void updateFeed(BaseFocusFeed feed, LinearFeedState feedState, LinearShowConfig config, int position) {
        focusFeed = feed;
        boolean headerVisible = false;
        boolean footerVisible = false;
        if (feedState != null) {
            headerVisible = feedState.headerVisible;
            footerVisible = feedState.footerVisible;
        }
        headerView.bind(feed, headerVisible, footerVisible, config);
        // type 5: forwarded feed
        boolean isForward = feed.type == 5;
        // Styling is applied before every bind, so a recycled view that last showed a forward has
        // its padding and background reset.
        LinearLiveView.applyCoverStyle(coverView, isForward);
        coverView.bind(feed, isForward);
        footerView.bindFeed(feed, position);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        headerView.setListener(listener);
        coverView.setListener(listener);
        footerView.setListener(listener);
    }

    @Override
    public LinearFeedState getFeedState() {
        // Built fresh from the header's expansion flags on each call.
        return new LinearFeedState(headerView.isTitleExpanded(), headerView.isForwardTitleExpanded());
    }

    /**
     * One object that implements this can be given to the cover, footer and header alike.
     */
    public interface Listener extends ReplayCoverView.Listener, LinearFooterView.Listener, LinearHeaderView.Listener {
    }

    @Override
    public BaseFeed getFeed() {
        return focusFeed;
    }
}
