/*
 * Hosts a titled grid of game feeds: a vertical layout inflated from game_grid_view that holds a
 * FeedGridView and a title TextView. Every constructor runs initView, so the child references
 * exist before bindFeed or setListener is called. bindFeed hands the feed to the grid and then
 * shows or hides the title, and setListener only forwards to the grid.
 */
package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;

/**
 * 游戏精彩直播
 */
public class GameGridView extends LinearLayout {

    private FeedGridView gridView;
    private TextView titleView;

    public GameGridView(Context context) {
        super(context);
        initView(context);
    }

    public GameGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GameGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.game_grid_view, this);
        gridView = (FeedGridView) findViewById(R.id.feed_grid_view);
        // The inner grid is flagged as being inside a game grid as soon as it is found, before any
        // feed is bound.
        gridView.setInGameGrid(true);
        titleView = (TextView) findViewById(R.id.title_text);
    }

    public void bindFeed(BaseFeed base) {
        // The cast assumes every feed passed in is a BaseFocusFeed; any other BaseFeed throws
        // ClassCastException.
        BaseFocusFeed feed = (BaseFocusFeed) base;
        gridView.bind(feed);
        String title = feed.title;
        // A null or empty title collapses the title row with GONE, so no blank space is left above
        // the grid.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setListener(FeedGridView.Listener listener) {
        gridView.setListener(listener);
    }


}
