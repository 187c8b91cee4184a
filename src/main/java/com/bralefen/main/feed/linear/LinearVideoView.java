/*
 * Shows a video feed entry as a header, a video cover and a footer, and exposes playback control
 * for that cover. updateFeed binds the three children the same way the replay view does, using
 * LinearLiveView's shared forward cover styling. getFeed always returns null. The pause, resume,
 * start and stop methods pass straight to the cover. updateFeedInfo sends changed feed data to the
 * footer without a full rebind.
 */
package com.bralefen.main.feed.linear;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.bean.FeedUpdateInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.feed.linear.component.cover.VideoCoverView;
import com.bralefen.main.feed.linear.component.footer.LinearFooterView;
import com.bralefen.main.feed.linear.component.header.LinearHeaderView;

public class LinearVideoView extends LinearLayout implements FocusFeedUpdateInterface {

    private LinearHeaderView headerView;
    private VideoCoverView coverView;
    private LinearFooterView footerView;
    private Listener listener;

    public LinearVideoView(Context context) {
        super(context);
        initView(context);
    }

    public LinearVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinearVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.linear_feed_video_view, this);
        headerView = findViewById(R.id.header_view);
        coverView = findViewById(R.id.cover_view);
        footerView = findViewById(R.id.footer_view);
    }

    /**
     * A null feedState leaves both flags false, and feed must be non-null because its type is
     * read. Cover styling runs before bind, so a recycled view that last showed a forward is
     * reset.
     */
    @Override
    public void updateFeed(BaseFocusFeed feed, LinearFeedState feedState, LinearShowConfig config, int position) {
        boolean headerVisible = false;
        boolean footerVisible = false;
        if (feedState != null) {
            headerVisible = feedState.headerVisible;
            footerVisible = feedState.footerVisible;
        }
        headerView.bind(feed, headerVisible, footerVisible, config);
        // type 5: forwarded feed
        boolean isForward = feed.type == 5;
        LinearLiveView.applyCoverStyle(coverView, isForward);
        coverView.bind(feed, isForward);
        footerView.bindFeed(feed, position);
    }

    @Override
    public LinearFeedState getFeedState() {
        return new LinearFeedState(headerView.isTitleExpanded(), headerView.isForwardTitleExpanded());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        headerView.setListener(listener);
        coverView.setListener(listener);
        footerView.setListener(listener);
    }

    /**
     * Only the footer is refreshed; the header and cover keep what the last updateFeed bound.
     */
    public void updateFeedInfo(FeedUpdateInfo feedUpdateInfo) {
        footerView.onFeedUpdated(feedUpdateInfo);
    }

    /**
     * Each of the four playback methods only delegates to the cover, so their effect depends
     * entirely on VideoCoverView.
     */
    public void pauseVideo() {
        coverView.pause();
    }

    public void resumeVideo() {
        coverView.resume();
    }

    public void startVideo() {
        coverView.start();
    }

    public void stopVideo() {
        coverView.stop();
    }

    @Override
    public BaseFeed getFeed() {
        return null;
    }

    /**
     * Combines the cover, footer and header callbacks so one object can be handed to all three
     * children.
     */
    public interface Listener extends VideoCoverView.Listener, LinearFooterView.Listener, LinearHeaderView.Listener {
    }
}
