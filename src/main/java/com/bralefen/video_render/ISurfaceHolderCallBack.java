package com.bralefen.video_render;

import android.graphics.SurfaceTexture;

/**
 * Told when the screen's surface texture becomes available.
 */
public interface ISurfaceHolderCallBack {
    void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);
}
