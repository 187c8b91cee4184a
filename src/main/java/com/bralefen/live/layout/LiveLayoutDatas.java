/*
 * Holds the state shared by the live layouts: the link video views, the main render view, the
 * display mode and the free-layout description. The first three fields are package-private so the
 * layout classes in this package read them directly.
 */
package com.bralefen.live.layout;

import android.view.View;

import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.List;

public class LiveLayoutDatas {

    List<LinkVideoView> videoViews;
    IVideoRenderViewInterface renderView;
    /**
     * Defaults to CLIP; the different-size layout passes it to the render view for the main
     * picture.
     */
    IVideoRenderViewInterface.DisplayMode displayMode = IVideoRenderViewInterface.DisplayMode.CLIP;
    private LiveMicLayoutBean micLayout;

    public List<LinkVideoView> getVideoViews() {
        return videoViews;
    }

    public void setVideoViews(List<LinkVideoView> videoViews) {
        this.videoViews = videoViews;
    }

    public IVideoRenderViewInterface getRenderView() {
        return renderView;
    }

    public void setRenderView(IVideoRenderViewInterface renderView) {
        this.renderView = renderView;
    }

    public int getVisibleCount() {
        if (videoViews == null) {
            return 0;
        }

        // Counting starts at 1, so a non-null list gives one more than its visible views: two
        // visible views give 3 and an empty list gives 1; only a null list gives 0. Every element
        // must be non-null.
        int ret = 1;
        for (LinkVideoView linkVideoView : videoViews) {
            if (linkVideoView.getVisibility() == View.VISIBLE) {
                ret++;
            }
        }

        return ret;
    }


    public void setDisplayMode(IVideoRenderViewInterface.DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public LiveMicLayoutBean getMicLayout() {
        return micLayout;
    }

    public void setMicLayout(LiveMicLayoutBean micLayout) {
        this.micLayout = micLayout;
    }
}
