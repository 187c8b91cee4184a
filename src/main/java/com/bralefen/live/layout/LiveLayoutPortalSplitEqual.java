/*
 * Portrait PK layout that places the main picture and up to two link video views side by side in
 * equal columns of a fixed-height strip. Column count comes from the visible count of the shared
 * data; the main stream takes column 0 in applyLayout and each link view takes the column after
 * the visible views with lower indices in applyViewLayout. Attaching runs a refresh immediately.
 */
package com.bralefen.live.layout;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.env.AppEnv;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.prinono.zego.widgets.LinkVideoView;

public class LiveLayoutPortalSplitEqual extends LiveLayoutBase {

    private static final String TAG = "LiveLayoutManagerPortalSplitEqual";
    /**
     * Both values are read from resources once, when the class is loaded, so the application
     * context must be available by then.
     */
    public static final int pkVideoMarginTop = AppEnv.getContext().getResources()
            .getDimensionPixelOffset(R.dimen.pk_video_margin_top);
    public static final int pkVideoHeight = AppEnv.getContext().getResources()
            .getDimensionPixelOffset(R.dimen.pk_video_margin_height);

    private int getVideoHeight() {
        return pkVideoHeight;
    }

    private int getViewCount() {
        // The lower bound of 1 covers a null view list, which would otherwise give a zero divisor
        // below.
        return Math.max(layoutDatas.getVisibleCount(), 1);
    }

    @Override
    public void applyLayout() {
        if (layoutDatas.renderView == null) {
            return;
        }
        layoutDatas.renderView.setAutoCalcLayoutWhenLandscapeVideo(false);

        int count = getViewCount();
        // The main stream gets column 0: with a 1080-pixel surface and one visible link view the
        // count is 2, giving a 540-pixel-wide strip starting at the PK top margin.
        Rect newSize = new Rect(0, pkVideoMarginTop,
                layoutDatas.renderView.getSurfaceWidth() / count, pkVideoMarginTop + getVideoHeight());
        layoutDatas.renderView.setViewLayoutAndMode(0, newSize, IVideoRenderViewInterface.DisplayMode.CLIP);

        if (coverView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            layoutParams.width = newSize.width();
            layoutParams.height = getVideoHeight();
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = pkVideoMarginTop;
            coverView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void applyViewLayout(final LinkVideoView linkVideoView) {
        if (linkVideoView == null) {
            return;
        }
        // Index 0 is the main stream, placed by applyLayout, and indices above 2 get no column in
        // this layout.
        if (linkVideoView.getIndex() == 0) {
            return;
        }
        if (linkVideoView.getIndex() > 2) {
            return;
        }

        linkVideoView.resetLayout();

        linkVideoView.setEnableLayoutChangeNotify(false);
        linkVideoView.setSupportDrag(false);

        int cnt = Math.max(layoutDatas.getVisibleCount(), 1);
        // Columns here are cut from the smaller surface side, so in portrait they match the main
        // stream's column only when the surface width is that smaller side.
        int frameWidth = Math.min(layoutDatas.renderView.getSurfaceWidth(),
                layoutDatas.renderView.getSurfaceHeight());


        // Column 0 belongs to the main stream, so counting starts at 1 and adds one for each
        // visible view with a lower index. With views 1 and 2 both visible and a 1080-pixel width,
        // cnt is 3, the column 360 wide, and view 2 gets pos 2, left 720.
        int pos = 1;
        int left;

        frameWidth /= cnt;
        for (LinkVideoView video : layoutDatas.videoViews) {
            if (video.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (video.getIndex() < linkVideoView.getIndex()) {
                pos++;
            }
        }

        // 左边位置状态量
        left = pos * frameWidth;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linkVideoView.getLayoutParams();
        layoutParams.width = frameWidth;
        layoutParams.height = getVideoHeight();
        linkVideoView.setLayoutParams(layoutParams);

        // Posted so the absolute position is applied after the new size; the render surface gets
        // the matching rectangle right away below.
        linkVideoView.post(new Runnable() {
            @Override
            public void run() {
                linkVideoView.setX(left);
                linkVideoView.setY(pkVideoMarginTop);
            }
        });

        Rect newSize = new Rect(left, pkVideoMarginTop, left + frameWidth, pkVideoMarginTop + getVideoHeight());
        layoutDatas.renderView.setViewLayoutAndMode(linkVideoView.getIndex(), newSize, IVideoRenderViewInterface.DisplayMode.CLIP);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        refresh();
    }
}
