/*
 * A square cover card for activity feed items. bindData loads the activity background into the
 * cover and tints it, and onMeasure forces the cover to the view's width in both dimensions. Taps
 * on the cover go to the Listener with the bound ActivityInfo and its url; the listener is set
 * from outside, as AdapterUtils does when it creates the view.
 */
package com.bralefen.main.feed.stagged;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.ActivityInfo;

/**
 * Feed内容
 *
 */
public class StaggeredActivityFeedView extends LinearLayout implements View.OnClickListener {

    public interface Listener {
        void onActivityClick(View v, ActivityInfo feed, String url);
    }

    private Listener listener;

    private ActivityInfo activityInfo;

    private SimpleDraweeView coverView;

    private TextView titleView;

    public StaggeredActivityFeedView(Context context) {
        super(context);
        initView(context);
    }


    public StaggeredActivityFeedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StaggeredActivityFeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // attachToRoot true makes this LinearLayout the parent of the inflated children, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.staggered_activity_feed_view, this, true);
        coverView= (SimpleDraweeView) findViewById(R.id.activity_cover_view);
        coverView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.activity_text);
        titleView.setLineSpacing(0f, 1.3f);

        // The title is hidden at creation, and bindData never fills or shows it.
        titleView.setVisibility(View.GONE);
    }

    public void bindData(ActivityInfo feed) {
        // A null feed leaves the previous activity and image in place.
        if (feed == null) {
            return;
        }

        activityInfo = feed;

        FrescoImageLoader.getInstance().loadImage(coverView, feed.background);

        // Each bind takes the next color from the shared StaggeredColors rotation, so successive
        // cards get different background colors.
        coverView.setBackgroundColor(StaggeredColors.nextColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        // Layout params are changed before super.onMeasure, so this same pass already measures the
        // cover as a square; a 360px wide spec gives a 360x360 cover.
        setSquareSize(coverView, w);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setSquareSize(View v, int size) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = size;
        lp.width = size;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.activity_cover_view && listener != null) {
            // Uses the ActivityInfo stored by bindData, so the view must be bound before a click
            // arrives.
            listener.onActivityClick(v, activityInfo, activityInfo.url);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
