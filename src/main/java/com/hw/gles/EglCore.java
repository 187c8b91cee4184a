package com.hw.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * An EGL display and OpenGL ES 2 context (EGL14), shared with sharedContext when one is given.
 * flags 1 asks for a config that a video encoder's surface can take. A device without EGL leaves
 * the context empty (EGL_NO_CONTEXT) and every surface fails to make current.
 */
public class EglCore {
    public static final int FLAG_RECORDABLE = 1;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    EGLConfig mConfig;

    public EglCore(EGLContext sharedContext, int flags) {
        try {
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (mDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
                mDisplay = EGL14.EGL_NO_DISPLAY;
                return;
            }
            int[] attribs = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return;
            }
            mConfig = configs[0];
            mContext = EGL14.eglCreateContext(mDisplay, mConfig,
                    sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            if (mContext == null) {
                mContext = EGL14.EGL_NO_CONTEXT;
            }
        } catch (RuntimeException e) {
            mContext = EGL14.EGL_NO_CONTEXT;
        }
    }

    boolean hasContext() {
        return mContext != EGL14.EGL_NO_CONTEXT;
    }

    EGLSurface createWindowSurface(Object surface) {
        if (!hasContext()) {
            return null;
        }
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface,
                new int[]{EGL14.EGL_NONE}, 0);
        return eglSurface == EGL14.EGL_NO_SURFACE ? null : eglSurface;
    }

    /** A pbuffer surface of the given size, for a context that draws only into textures. */
    public EGLSurface createOffscreenSurface(int width, int height) {
        if (!hasContext()) {
            return null;
        }
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        return eglSurface == EGL14.EGL_NO_SURFACE ? null : eglSurface;
    }

    public int makeCurrent(EGLSurface surface) {
        if (!hasContext()) {
            return -1;
        }
        EGLSurface s = surface != null ? surface : EGL14.EGL_NO_SURFACE;
        return EGL14.eglMakeCurrent(mDisplay, s, s, mContext) ? 0 : -1;
    }

    boolean swapBuffers(EGLSurface surface) {
        return surface != null && EGL14.eglSwapBuffers(mDisplay, surface);
    }

    void setPresentationTime(EGLSurface surface, long nsecs) {
        if (surface != null) {
            EGLExt.eglPresentationTimeANDROID(mDisplay, surface, nsecs);
        }
    }

    public void releaseSurface(EGLSurface surface) {
        if (surface != null && mDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(mDisplay, surface);
        }
    }

    public void makeNothingCurrent() {
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
    }

    public void release() {
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            makeNothingCurrent();
            if (hasContext()) {
                EGL14.eglDestroyContext(mDisplay, mContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);
        }
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
    }
}
