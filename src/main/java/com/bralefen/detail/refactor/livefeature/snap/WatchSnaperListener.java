/*
 * Host callbacks; WatchSnaper only queries isCaptureToastDisabled, to skip its toast.
 */
package com.bralefen.detail.refactor.livefeature.snap;

import android.view.View;

public interface WatchSnaperListener {

    boolean isCaptureToastDisabled();

    boolean isLandscape();

    boolean isFullScreen();

    View getSnapView();

    boolean isLiveEnded();
}
