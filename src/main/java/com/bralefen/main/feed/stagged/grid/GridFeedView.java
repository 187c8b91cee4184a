/*
 * Grid cell made of a CoverView above a GridInfoView, both bound to the same feed. Listener joins
 * both child interfaces so one object can take cover and info callbacks, and setListener hands
 * that object to both children. The cover is fixed to style 1 at setup, and each bind draws a
 * fresh color from StaggeredColors for the cover.
 */
package com.bralefen.main.feed.stagged.grid;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.main.feed.stagged.StaggeredFeedView;
import com.bralefen.main.feed.stagged.component.CoverView;
import com.bralefen.utils.LivingLog;

public class GridFeedView extends LinearLayout {
    public interface Listener extends CoverView.Listener, GridInfoView.Listener {
    }

    private CoverView coverView;
    private GridInfoView infoView;

    private Listener listener;

    public GridFeedView(Context context) {
        super(context);
        initView(context);
    }

    public GridFeedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GridFeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.grid_feed_view, GridFeedView.this);

        coverView = (CoverView)findViewById(R.id.grid_cover_view);
        coverView.setCoverStyle(1);

        infoView = (GridInfoView)findViewById(R.id.grid_info_view);
    }

    public void bindFeed(BaseFocusFeed feed) {
        // Binds as position 0, and the info view uses its default style.
        bindFeedAtPosition(feed, 0);
    }

    public void bindFeedAtPosition(BaseFocusFeed feed, int position) {
        // Position here and config.coverMode in bindFeedWithConfig fill the same argument of
        // CoverView.bindFeed, with the same three flags in both.
        coverView.bindFeed(feed, position, StaggeredColors.nextColor(), false, false, true);
        infoView.bindFeed(feed);
    }

    public void bindFeedWithConfig(BaseFocusFeed feed, StaggeredFeedView.ShowConfig config) {
        coverView.bindFeed(feed, config.coverMode, StaggeredColors.nextColor(), false, false, true);
        infoView.bindFeedWithStyle(feed, config.infoMode);
    }

    public void setListener(Listener listener) {
        coverView.setListener(listener);
        infoView.setListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Logs the measured sizes of this view and of its cover after measuring.
        LivingLog.e("grid-feed", "measuredWidth:" + getMeasuredWidth() + ",measuredHeight:" + getMeasuredHeight()
                + ",mCoverViewMeasuredWidth:" + coverView.getMeasuredWidth() + " mCoverViewMeasuredHeight:" + coverView.getMeasuredHeight()
        );
    }
}
