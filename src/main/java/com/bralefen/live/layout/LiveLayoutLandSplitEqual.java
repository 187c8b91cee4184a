/*
 * Landscape split layout: it lets the render view size itself automatically for landscape video
 * and turns off drag and layout-change notification on each link view, undoing what the base
 * refresh switched on. Attaching runs a refresh straight away.
 */
package com.bralefen.live.layout;

import com.prinono.zego.widgets.LinkVideoView;

class LiveLayoutLandSplitEqual extends LiveLayoutBase {

    @Override
    public void applyLayout() {
        if (layoutDatas.renderView == null) {
            return;
        }
        layoutDatas.renderView.setAutoCalcLayoutWhenLandscapeVideo(true);
    }

    @Override
    public void applyViewLayout(LinkVideoView linkVideoView) {
        if (linkVideoView == null) {
            return;
        }
        linkVideoView.setEnableLayoutChangeNotify(false);
        linkVideoView.setSupportDrag(false);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        refresh();
    }

}
