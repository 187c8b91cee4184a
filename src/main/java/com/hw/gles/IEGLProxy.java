package com.hw.gles;

/** An EGL display and context on the current thread, and the window surfaces drawn through it. */
public interface IEGLProxy {
    /** A window surface for a Surface, SurfaceTexture or SurfaceHolder; null when it can't be made. */
    Object createWindowSurface(Object surface);

    void releaseSurface(Object eglSurface);

    boolean isValid(Object eglSurface);

    /** Makes the surface (or, for null, no surface) current with the context; negative on failure. */
    int makeCurrent(Object eglSurface);

    void makeNothingCurrent();

    /** Shows the surface's frame; negative on failure. */
    int swap(Object eglSurface);

    void setPresentationTime(Object eglSurface, long nsecs);

    Object getEGLContext();

    long getNativeContext();

    void release();
}
