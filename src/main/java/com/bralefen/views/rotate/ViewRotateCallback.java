package com.bralefen.views.rotate;

/**
 * Told by a RotateRelativeLayout when the screen turns between portrait and landscape.
 */
public interface ViewRotateCallback {

    void orientationChanged(boolean landscape);
}
