package com.qihoo.livecloud.hostin.sdk.event;

import java.nio.ByteBuffer;

/**
 * Takes a remote user's video frames to draw itself, like a codec's input queue: a buffer index
 * is taken (negative when none is free), filled and queued back.
 */
public interface QHExternalRenderCallback {
    int dequeueInputBuffer(int width, int height, int stride);

    ByteBuffer getInputBuffer(int index);

    void queueInputBuffer(int index, String uid, int width, int height, int stride);
}
