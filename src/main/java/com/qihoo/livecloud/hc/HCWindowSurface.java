package com.qihoo.livecloud.hc;

import android.view.Surface;

/**
 * Part of a plain stand-in for the live-cloud SDK's GL renderer (not rebuilt): a window surface
 * on an HCEglCore that keeps its surface and presentation time and renders nothing.
 */
public class HCWindowSurface {
    private HCEglCore mEglCore;
    private Surface mSurface;
    private final boolean mReleaseSurface;
    private long mPresentationTime;

    public HCWindowSurface(HCEglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public void makeCurrent() {
    }

    public void setPresentationTime(long nsecs) {
        mPresentationTime = nsecs;
    }

    public boolean swapBuffers() {
        return mEglCore != null;
    }

    public void releaseEglSurface() {
    }

    public void recreate(HCEglCore newEglCore) {
        mEglCore = newEglCore;
    }

    public void release() {
        if (mReleaseSurface && mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        mEglCore = null;
    }
}
