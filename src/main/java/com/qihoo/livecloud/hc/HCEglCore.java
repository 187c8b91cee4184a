package com.qihoo.livecloud.hc;

import android.opengl.EGLContext;

/**
 * Part of a plain stand-in for the live-cloud SDK's GL renderer (not rebuilt): an EGL context
 * holder that keeps the shared context and flags and opens no display.
 */
public class HCEglCore {
    private EGLContext mSharedContext;
    private final int mFlags;

    public HCEglCore(EGLContext sharedContext, int flags) {
        mSharedContext = sharedContext;
        mFlags = flags;
    }

    public void release() {
        mSharedContext = null;
    }
}
