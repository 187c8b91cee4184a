package com.alberen.utils;

/** Told when a camera frame is available, and when it was updated into the texture (with its transform). */
public interface FrameAvaiableCb {
    void onFrameAvaiable();

    int onUpdateTexImage(float[] transform);
}
