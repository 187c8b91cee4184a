package net.melraro.gdxImpl;

import com.hw.gles.EglCoreProxy;

/**
 * EGL context for libGDX drawing on the render thread: made current on a window surface built
 * from the given Surface/SurfaceTexture, or with no surface when none is given.
 */
public class AndroidEGLImpl {
    private EglCoreProxy eglCore = null;
    private Object eglSurface = null;

    /**
     * Returns 0 when the context is current on this thread, otherwise a negative value.
     */
    public int init(Object surface, Object sharedContext) {
        eglCore = new EglCoreProxy(sharedContext, 0);
        if (surface != null) {
            eglSurface = eglCore.createWindowSurface(surface);
            if (eglSurface == null) {
                return -1;
            }
        }
        return eglCore.makeCurrent(eglSurface);
    }

    /** The native handle of the context, for sharing with another GL user. */
    public long getNativeContext() {
        return eglCore != null ? eglCore.getNativeContext() : 0;
    }

    public int beginRender() {
        return eglCore != null ? eglCore.makeCurrent(eglSurface) : -1;
    }

    public int endRender() {
        return eglCore != null && eglSurface != null ? eglCore.swap(eglSurface) : -1;
    }

    public void release() {
        if (eglCore != null) {
            if (eglSurface != null) {
                eglCore.makeNothingCurrent();
                eglCore.releaseSurface(eglSurface);
                eglSurface = null;
            }
            eglCore.release();
            eglCore = null;
        }
    }
}
