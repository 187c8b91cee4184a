package com.renroza;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the renderer's blur shader, a GL program that blurs a texture into another at the
 * given size. The GL renderer is not rebuilt: each draw reports success once init was given a
 * size.
 */
public class BlurShader {
    private boolean initialized;

    public int init(int style, int width, int height) {
        initialized = width > 0 && height > 0;
        return initialized ? 0 : -1;
    }

    public int proc(SurfaceTexture st, int dstTexture, int srcTexture, boolean mirror) {
        return initialized ? 0 : -1;
    }

    public void release() {
        initialized = false;
    }
}
