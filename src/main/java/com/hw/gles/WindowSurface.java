package com.hw.gles;

import android.opengl.EGLSurface;
import android.view.Surface;

/** An EGL window surface of an EglCore, for a Surface, SurfaceTexture or SurfaceHolder. */
public class WindowSurface {
    private final EglCore mEglCore;
    private final Object mSurface;
    private final boolean mReleaseSurface;
    private EGLSurface mEglSurface;

    public WindowSurface(EglCore eglCore, Object surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
        mEglSurface = eglCore.createWindowSurface(surface);
    }

    /** 0, or negative when the surface can't be made current. */
    public int makeCurrent() {
        return mEglSurface == null ? -1 : mEglCore.makeCurrent(mEglSurface);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEglSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEglSurface, nsecs);
    }

    public void release() {
        mEglCore.releaseSurface(mEglSurface);
        mEglSurface = null;
        if (mReleaseSurface && mSurface instanceof Surface) {
            ((Surface) mSurface).release();
        }
    }
}
