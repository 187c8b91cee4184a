// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.callback;

import java.nio.ByteBuffer;

/** Remote frames handed to the app instead of drawn by the SDK. */
public interface ZegoExternalRenderCallback {
    int dequeueInputBuffer(int width, int height, int stride);

    ByteBuffer getInputBuffer(int index);

    void queueInputBuffer(int bufferIndex, int viewIndex, int width, int height, int stride);
}
