package com.bralefen.live;

import com.bralefen.utils.DisplayUtils;

class HostBackpackHelper {
    LiveFragment liveFragment;

    HostBackpackHelper(LiveFragment liveFragment) {
        this.liveFragment = liveFragment;
    }

    /**
     * Raises the gift view above its siblings and binds the current anchor.
     */
    void adjustLayout() {
        liveFragment.giftView.bringToFront();
        liveFragment.giftView.setLandscape(DisplayUtils.isLandscape(), false);
        liveFragment.giftView.bindAnchor(liveFragment.getAnchorBean(), 1);
    }
}
