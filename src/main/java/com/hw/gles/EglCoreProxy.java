package com.hw.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/** IEGLProxy over an EglCore. */
public class EglCoreProxy implements IEGLProxy {
    private final EglCore mEglCore;

    public EglCoreProxy(Object sharedContext, int flags) {
        mEglCore = new EglCore(sharedContext instanceof android.opengl.EGLContext
                ? (android.opengl.EGLContext) sharedContext : null, flags);
    }

    /** Whether this thread has a current EGL context. */
    public static boolean haveEGLContext() {
        try {
            return !EGL14.eglGetCurrentContext().equals(EGL14.EGL_NO_CONTEXT);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public Object createWindowSurface(Object surface) {
        return mEglCore.createWindowSurface(surface);
    }

    @Override
    public void releaseSurface(Object eglSurface) {
        mEglCore.releaseSurface((EGLSurface) eglSurface);
    }

    @Override
    public boolean isValid(Object eglSurface) {
        return eglSurface instanceof EGLSurface && mEglCore.hasContext();
    }

    @Override
    public int makeCurrent(Object eglSurface) {
        return mEglCore.makeCurrent((EGLSurface) eglSurface);
    }

    @Override
    public void makeNothingCurrent() {
        mEglCore.makeNothingCurrent();
    }

    @Override
    public int swap(Object eglSurface) {
        return mEglCore.swapBuffers((EGLSurface) eglSurface) ? 0 : -1;
    }

    @Override
    public void setPresentationTime(Object eglSurface, long nsecs) {
        mEglCore.setPresentationTime((EGLSurface) eglSurface, nsecs);
    }

    public int getSurfaceWidth(Object eglSurface) {
        return querySurface(eglSurface, EGL14.EGL_WIDTH);
    }

    public int getSurfaceHeight(Object eglSurface) {
        return querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    private int querySurface(Object eglSurface, int what) {
        int[] value = new int[1];
        EGL14.eglQuerySurface(mEglCore.mDisplay, (EGLSurface) eglSurface, what, value, 0);
        return value[0];
    }

    @Override
    public Object getEGLContext() {
        return mEglCore.mContext;
    }

    @Override
    public long getNativeContext() {
        return mEglCore.hasContext() ? mEglCore.mContext.getNativeHandle() : 0;
    }

    @Override
    public void release() {
        mEglCore.release();
    }
}
