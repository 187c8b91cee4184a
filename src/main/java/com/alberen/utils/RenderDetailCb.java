package com.alberen.utils;

import com.Pelnotec.PelnotecManager;

/** What the render graph asks of its owner each frame: the frame's arrival, its texture update and the portrait mask. */
public interface RenderDetailCb {
    void onFrameAvaiable();

    void onUpdateTexImage(float[] transform);

    PelnotecManager.PelnotecMask onDetectPelnotec();
}
