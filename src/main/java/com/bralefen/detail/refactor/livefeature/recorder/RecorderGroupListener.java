/*
 * Callbacks RecorderGroup uses to read the preview view and link state, and to report recording,
 * share and link changes.
 */
package com.bralefen.detail.refactor.livefeature.recorder;

import android.view.View;

public interface RecorderGroupListener {

    View getPreviewView();

    boolean isLinkEnabled();

    boolean isLinkActive();

    void onRecordingChanged(boolean start);

    void onShareClick();

    void onLinkStateChanged(boolean isConnect);


}
