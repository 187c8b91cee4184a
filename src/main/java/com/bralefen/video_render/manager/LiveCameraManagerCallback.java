/*
 * Callback contract for camera events: open and close results, preview size, facing, orientation,
 * flash, rotation and face detection. It also has a per-frame hook, onCapYuv2, that takes a byte
 * array plus length, index and timestamp and returns bytes.
 */
package com.bralefen.video_render.manager;

public interface LiveCameraManagerCallback {
    void onOpenCameraSuccess();
    void onOpenCameraError();
    void onCloseCameraSuccess();
    void onCameraPreviewSize(int width,int height,int bytesSize);
    void onCameraFaceFront(boolean isFront);
    void onCameraOrientation(int orientation);
    void onSwitchCameraClose();
    byte[] onCapYuv2(byte[] header, int len, int index,long timeStamp);
    void onFlashOpen(boolean open);

    void onRotate(int rotate);
    void onFaceFind(boolean find);
}
