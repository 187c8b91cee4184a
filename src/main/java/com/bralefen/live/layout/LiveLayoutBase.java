/*
 * Base for the live-room video layouts: each subclass positions the main render surface and the
 * linked video views, sharing one LiveLayoutDatas and an optional PK cover view. refresh drives a
 * layout by first laying out the main surface through applyLayout and then handing each non-null
 * link view to applyViewLayout. onAttach and onDetach are empty hooks that subclasses override.
 */
package com.bralefen.live.layout;

import android.view.View;

import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.widgets.LinkVideoView;

public abstract class LiveLayoutBase {

    protected LiveLayoutDatas layoutDatas;
    protected LianmaiPkVideoCoverView coverView;

    public LiveLayoutDatas getLayoutDatas() {
        return layoutDatas;
    }

    public void setLayoutDatas(LiveLayoutDatas layoutDatas) {
        this.layoutDatas = layoutDatas;
    }

    public LianmaiPkVideoCoverView getCoverView() {
        return coverView;
    }

    public void setCoverView(LianmaiPkVideoCoverView coverView) {
        this.coverView = coverView;
    }

    public void onAttach() {

    }

    public void onDetach() {

    }

    public abstract void applyLayout();

    public abstract void applyViewLayout(LinkVideoView linkVideoView);

    public void refresh() {
        // With no data there is nothing to lay out, so neither applyLayout nor any view hook runs.
        if (layoutDatas == null) {
            return;
        }

        applyLayout();

        if(layoutDatas.videoViews == null) {
            return ;
        }

        for (LinkVideoView linkVideoView : layoutDatas.videoViews) {
            if (linkVideoView == null) {
                continue;
            }
            // Notification and drag are switched on before the subclass hook, so a layout that
            // wants them off (the split layouts) must turn them off inside applyViewLayout.
            linkVideoView.setEnableLayoutChangeNotify(true);
            linkVideoView.setSupportDrag(true);
            applyViewLayout(linkVideoView);
        }
    }

    public void hideAllCovers() {
        LivingLog.e(LiveProomUtils.TAG, String.format("setAllProomCoverViewGone"));
        // layoutDatas and its video list must already be set here; each cover is hidden and touch
        // is re-enabled on its view.
        for (LinkVideoView videoView : layoutDatas.videoViews) {
            if (videoView == null) {
                continue;
            }
            View cover = videoView.getCoverView();
            if (cover != null) {
                cover.setVisibility(View.GONE);
            }

            videoView.setTouchEnabled(true);
        }
    }

}
