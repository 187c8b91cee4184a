package com.renroza;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the renderer's mask shader, a GL program that fades the last frames over the
 * current one. The GL renderer is not rebuilt: init keeps the number of frames to fade, flush
 * forgets them, and each draw reports success once init has run.
 */
public class BaseMaskShader {
    private int frameCount = -1;

    public int init(int fadeCount) {
        frameCount = fadeCount;
        return fadeCount > 0 ? 0 : -1;
    }

    public void flush() {
    }

    public int proc(SurfaceTexture st, int texture, boolean mirror, float dis_w, float dis_h) {
        return frameCount > 0 ? 0 : -1;
    }

    public void release() {
        frameCount = -1;
    }
}
