package com.alberen.utils;

/** Told when a portrait segmentation of a frame begins (with the frame's time) and ends. */
public interface PelnotecDetectCb {
    void onPelnotecDetectBegin(long timeStamp);

    void onPelnotecDetectEnd();
}
