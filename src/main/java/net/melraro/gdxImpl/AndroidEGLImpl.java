package net.melraro.gdxImpl;

import com.hw.gles.EglCoreProxy;

/**
 * The EGL context of a libGDX or MediaPipe work thread: drawn to the given window surface, or
 * current without a surface when none is given (the work then draws only into textures).
 */
public class AndroidEGLImpl {

    private EglCoreProxy eglCore;
    private Object eglSurface;

    /**
     * Creates the context, shared with sharedContext when one is given, and makes it current on
     * this thread. Returns a negative value when that fails.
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

    public void beginRender() {
        eglCore.makeCurrent(eglSurface);
    }

    /** Shows the frame when there is a window surface. */
    public void endRender() {
        if (eglSurface != null) {
            eglCore.swap(eglSurface);
        }
    }

    /** The native handle of the context, 0 when there is none. */
    public long getNativeContext() {
        return eglCore == null ? 0 : eglCore.getNativeContext();
    }

    public void release() {
        if (eglCore == null) {
            return;
        }
        eglCore.makeNothingCurrent();
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
        eglCore.release();
        eglCore = null;
    }
}
