/*
 * Renders one live-stream entry of the linear feed as a vertical stack of header, live cover and
 * footer, all inflated from one layout. updateFeed is the single entry point for data. It stores
 * the feed for getFeed, gives the header its visibility flags and display config, styles and binds
 * the cover by whether the feed is a forward, and binds the footer with the list position.
 * setListener hands one combined listener to all three children. The static cover styling helper
 * and colours are shared with the replay and video views.
 */
package com.bralefen.main.feed.linear;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.FeedView;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.feed.linear.component.cover.LiveCoverView;
import com.bralefen.main.feed.linear.component.footer.LinearFooterView;
import com.bralefen.main.feed.linear.component.header.LinearHeaderView;

public class LinearLiveView extends LinearLayout implements FeedView, FocusFeedUpdateInterface {

    private LinearHeaderView headerView;
    private LiveCoverView coverView;
    private LinearFooterView footerView;

    private Listener listener;
    private BaseFocusFeed focusFeed;

    /**
     * These resource values are read once when the class loads. Every instance shares them, and so
     * do the other linear views that call applyCoverStyle.
     */
    public static int coverForwardPadding;
    public static int forwardBgColor;
    public static int whiteColor;

    public static int coverCorner;

    static {
        // The class initializer has no view context, so BaseApplication.getContext() must already
        // return a context the first time this class is touched.
        coverForwardPadding = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.linear_feed_cover_forward_padding);
        forwardBgColor = BaseApplication.getContext().getResources().getColor(R.color.forward_bg);
        whiteColor = BaseApplication.getContext().getResources().getColor(R.color.white);
        coverCorner = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.linear_feed_cover_corner);
    }

    public LinearLiveView(Context context) {
        super(context);
        initView(context);
    }

    public LinearLiveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinearLiveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        // Inflating with this as the root attaches the layout's children directly to this view.
        // That is why the findViewById calls below can find them, and why those calls must come
        // after inflation.
        LayoutInflater.from(context).inflate(R.layout.linear_feed_live_view, this);
        headerView = findViewById(R.id.header_view);
        coverView = findViewById(R.id.cover_view);
        footerView = findViewById(R.id.footer_view);
    }

    /**
     * A null feedState leaves both the header and footer flags false. baseFeed must be non-null
     * because its type is read directly. The colour given to the cover matches the one
     * applyCoverStyle sets, so a forward gets forwardBgColor on both the padded container and the
     * cover content.
     */
    @Override
    public void updateFeed(BaseFocusFeed baseFeed, LinearFeedState feedState, LinearShowConfig config, int position) {
        focusFeed = baseFeed;
        boolean headerVisible = false;
        boolean footerVisible = false;
        if (feedState != null) {
            headerVisible = feedState.headerVisible;
            footerVisible = feedState.footerVisible;
        }
        headerView.bind(baseFeed, headerVisible, footerVisible, config);
        // type 5: forwarded feed
        boolean isForward = baseFeed.type == 5;
        applyCoverStyle(coverView, isForward);
        coverView.bind(baseFeed, isForward ? forwardBgColor : whiteColor);
        footerView.bindFeed(baseFeed, position);
    }

    @Override
    public LinearFeedState getFeedState() {
        // A fresh state is built on each call from the header's current title expansion flags, so
        // it reflects any toggling done since the last bind.
        return new LinearFeedState(headerView.isTitleExpanded(), headerView.isForwardTitleExpanded());
    }

    /**
     * Only left and bottom padding change; top and right are read back and kept. A forward gets
     * coverForwardPadding on both sides, so its background shows as a frame around the cover.
     * Otherwise both are reset to 0, which undoes the frame when a recycled view last showed a
     * forward.
     */
    public static void applyCoverStyle(View coverView, boolean isForward) {
        if (isForward) {
            coverView.setPadding(coverForwardPadding, coverView.getPaddingTop(), coverView.getPaddingRight(), coverForwardPadding);
            coverView.setBackgroundColor(forwardBgColor);
        } else {
            coverView.setPadding(0, coverView.getPaddingTop(), coverView.getPaddingRight(), 0);
            coverView.setBackgroundColor(whiteColor);
        }
    }

    @Override
    public BaseFeed getFeed() {
        return focusFeed;
    }

    /**
     * Each child receives the same object, which works because Listener extends all three child
     * listener types.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        headerView.setListener(listener);
        coverView.setListener(listener);
        footerView.setListener(listener);
    }

    public interface Listener extends LiveCoverView.Listener, LinearFooterView.Listener, LinearHeaderView.Listener {
    }
}
