package com.alberen.utils;

/** The surface texture's frames: whether to update the texture now, and each frame and update. */
public interface SurfaceTextureCb {
    boolean isUpdateTexImage();

    void onFrameAvaiable();

    int onUpdateTexImage(float[] transform);
}
