/*
 * Listener for camera state changes: preview size, flash state, front or back facing, and zoom
 * support.
 */
package com.bralefen.video_render.base;

public interface CameraControlCallback {

    void onPreviewSizeChanged(int width, int height);

    void onFlashStateChanged(boolean flashOn);

    void onFrontCameraChanged(boolean isFront);

    void onZoomSupportChanged(boolean isZoomSupport);

}
