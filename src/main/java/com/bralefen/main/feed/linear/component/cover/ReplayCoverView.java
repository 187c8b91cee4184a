package com.bralefen.main.feed.linear.component.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The cover of a replay in the linear feed, sized as the live cover is; a tap opens the replay.
 */
public class ReplayCoverView extends FrameLayout implements View.OnClickListener {

    protected SimpleDraweeView coverView;
    protected BaseFocusFeed feed;
    private Listener listener;

    public ReplayCoverView(Context context) {
        super(context);
        init(context);
    }

    public ReplayCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        coverView = new SimpleDraweeView(context);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        coverView.setOnClickListener(this);
    }

    /**
     * A null feed keeps the previous binding. A forwarded feed shows the original's cover.
     */
    public void bind(BaseFocusFeed feed, boolean isForward) {
        if (feed == null) {
            return;
        }
        this.feed = feed;
        BaseFocusFeed realFeed = feed.getRealFeed();
        resizeCover(realFeed);
        coverView.setBackgroundColor(StaggeredColors.nextColor());
        FrescoImageLoader.getInstance().loadImage(coverView, realFeed.image);
    }

    /**
     * The width is the screen less a 120dp border, narrowed by LiveCoverView.MAX_SCALE for a
     * portrait source; the height keeps the source's ratio, square when it is unknown.
     */
    protected void resizeCover(BaseFocusFeed feed) {
        int w = NumberUtils.parseInt(feed.ss_width, 0);
        int h = NumberUtils.parseInt(feed.ss_height, 0);
        double aspectRatio = (w == 0 || h == 0) ? 1f : w / (h + 0f);
        int width = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(120.0F);
        if (aspectRatio < 1.0) {
            width = (int) (width * LiveCoverView.MAX_SCALE);
        }
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (width / aspectRatio);
        coverView.setLayoutParams(layoutParams);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onCoverClick(BaseFocusFeed feed, View view);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onCoverClick(feed, v);
        }
    }
}
