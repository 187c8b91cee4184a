package com.bralefen.video_render;

import com.bralefen.video_render.base.IBaseCameraControl;

/**
 * What a render item's surface asks of the renderer that holds it: its render thread, its size,
 * the camera and mirror settings, and where first frames and warnings go.
 */
public interface IRenderItemBaseControler {
    void runInRunderThread(Runnable runnable);

    void setCameraControl(IBaseCameraControl cameraControl);

    void setLiveMirror(boolean mirror);

    boolean isLiveMirror();

    int getWidth();

    int getHeight();

    void onFirstFrameAvailable(String uid, int pos, String sn, RenderItemInfo.RenderType renderType);

    void onFrameAvailable();

    IWarningListener getWarningListener();
}
