/*
 * Horizontally scrolling strip of icon tiles built from an ActionFeed. initView works out one icon
 * size from the screen width and the icon dimension resources, and bindFeed rebuilds the row from
 * scratch at that size, loading each image and wiring each tile to report its icon and index
 * through the Listener.
 */
package com.bralefen.main.feed.stagged.grid;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.ActionFeed;
import com.bralefen.bean.ActionIcon;
import com.prinono.zego.uitl.PlayViewUtil;

import java.util.List;

public class ActionFeedView extends RelativeLayout {
    public interface Listener {
        void onIconClick(ActionIcon icon, int position, View view);
    }

    private HorizontalScrollView scrollView;
    private LinearLayout container;

    private ActionFeed feed;

    private int iconMargin;
    private int iconWidth;
    private int iconHeight;

    private Listener listener;

    public ActionFeedView(Context context) {
        super(context);
        initView(context);
    }

    public ActionFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActionFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.action_feed_view, this);

        scrollView = (HorizontalScrollView)findViewById(R.id.scroll_view);
        scrollView.setBackgroundColor(0xffffffff);

        container = (LinearLayout)findViewById(R.id.container);

        Resources resources = getContext().getResources();
        // Icon width is the screen width divided by 3.5, truncated to an int.
        iconWidth = (int)(PlayViewUtil.getScreenWidth() / 3.5);
        // Height and margin keep their ratio to action_icon_width, multiplying before dividing to
        // keep integer precision; with a 1080 px screen and resources of 200 px width, 100 px
        // height and 10 px margin, iconWidth is 308, iconHeight 154 and iconMargin 15.
        iconHeight = resources.getDimensionPixelOffset(R.dimen.action_icon_height) * iconWidth / resources.getDimensionPixelOffset(R.dimen.action_icon_width);
        iconMargin = resources.getDimensionPixelOffset(R.dimen.action_icon_left_margin) * iconWidth / resources.getDimensionPixelOffset(R.dimen.action_icon_width);
    }

    public void bindFeed(ActionFeed feed) {
        if (feed == null) {
            return;
        }
        // Resets to the start so a rebound strip does not keep the previous scroll offset.
        scrollView.scrollTo(0, 0);

        this.feed = feed;

        // All old tiles are discarded, so each bind inflates a fresh view for every icon.
        container.removeAllViews();

        List<ActionIcon> icons = feed.icons;
        int count = icons.size();

        FrescoImageLoader loader = FrescoImageLoader.getInstance();
        for (int i = 0; i < count; ++i) {
            // With a null root the inflated layout root is returned, which must be a
            // SimpleDraweeView for this cast to hold.
            SimpleDraweeView iconView = (SimpleDraweeView) inflate(getContext(), R.layout.action_icon_view, null);

            final ActionIcon icon = icons.get(i);
            // Final copies let each click listener report its own icon and index rather than the
            // loop's last values.
            final int position = i;
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIconClick(icon, position, v);
                    }
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            params.leftMargin = iconMargin;
            params.rightMargin = iconMargin;

            container.addView(iconView, params);

            loader.loadImage(iconView, icon.icon);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
