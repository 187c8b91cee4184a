/*
 * Holds a LiveFragment and, in adjustLayout, brings its gift view to the front, matches it to
 * landscape or portrait, and gives it the fragment's anchor.
 */
package com.bralefen.live;

import com.bralefen.utils.DisplayUtils;

class HostBackpackHelper {
    LiveFragment liveFragment;

    HostBackpackHelper(LiveFragment liveFragment) {
        this.liveFragment = liveFragment;
    }

    void adjustLayout() {
        liveFragment.giftView.bringToFront();
        liveFragment.giftView.setHorizontalMode(DisplayUtils.isLandscape(), false);
        liveFragment.giftView.setAnchorUid(liveFragment.getAnchorBean(), null);
    }
}
