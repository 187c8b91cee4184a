/*
 * Portrait layout where the main picture fills the render surface and each link video view is a
 * fixed-size small window. applyLayout gives the main stream the whole surface in the shared
 * display mode and sizes the cover view to match; applyViewLayout sets each small window's size
 * and bottom margin from resources and clears any drag offset.
 */
package com.bralefen.live.layout;

import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.widgets.LinkVideoView;

class LiveLayoutPortalDifferentSize extends LiveLayoutBase {

    private static final String TAG = "LiveLayoutManagerPortalSplitEqual";

    @Override
    public void applyLayout() {
        if (layoutDatas.renderView == null) {
            return;
        }
        layoutDatas.renderView.setAutoCalcLayoutWhenLandscapeVideo(true);
        Rect newSize = new Rect(0, 0, layoutDatas.renderView.getSurfaceWidth(),
                layoutDatas.renderView.getSurfaceHeight());
        // Before the surface has a measured size (under 1 pixel either way) the layout is skipped,
        // leaving the cover view unchanged too.
        if (newSize.width() < 1 || newSize.height() < 1) {
            return;
        }
        // Index 0 is the main stream; its rectangle is the full surface, e.g. 1080 by 1920.
        layoutDatas.renderView.setViewLayoutAndMode(0, newSize, layoutDatas.displayMode);

        // The cover spans the main picture's width and the parent's height, pinned to the top-left
        // corner.
        if(coverView!=null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            layoutParams.width = newSize.width();
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            coverView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void applyViewLayout(final LinkVideoView linkVideoView) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linkVideoView.getLayoutParams();
        layoutParams.alignWithParent = true;
        layoutParams.width = linkVideoView.getResources().getDimensionPixelSize(R.dimen.link_video_width);
        layoutParams.height = linkVideoView.getResources().getDimensionPixelSize(R.dimen.link_video_height);
        // Only indices 1 and 2 get their own bottom margin; any other index keeps whatever margin
        // its parameters already had.
        switch (linkVideoView.getIndex()) {
            case 1: {
                layoutParams.bottomMargin = linkVideoView.getResources()
                        .getDimensionPixelSize(R.dimen.link_video1_bottom_margin);
                break;
            }
            case 2: {
                layoutParams.bottomMargin = linkVideoView.getResources()
                        .getDimensionPixelSize(R.dimen.link_video2_bottom_margin);
                break;
            }
        }
        linkVideoView.setLayoutParams(layoutParams);
        //清空平移
        LivingLog.e(TAG, "--resetLinkVideoPos(), width:" + linkVideoView.getWidth() + "--height:" + linkVideoView.getHeight());
        // Posted so the translation left over from dragging is cleared on the UI thread after the
        // new parameters are applied, putting the window back at its laid-out spot.
        linkVideoView.post(new Runnable() {
            @Override
            public void run() {
                linkVideoView.setTranslationX(0);
                linkVideoView.setTranslationY(0);
            }
        });

    }
}
