package com.zalnenix;

import com.hw.gles.EglCoreProxy;

/**
 * The EGL context of the MediaPipe renderer's GL thread, shared with the given context so that
 * MediaPipe's frames and the renderer's textures are visible to each other.
 */
public class MPEGLManager extends EglCoreProxy {

    public MPEGLManager(Object sharedContext) {
        super(sharedContext, 0);
    }
}
