package com.qihoo.livecloud.livekit.api;

import java.nio.ByteBuffer;

/** What a live recording session reports: its state changes and, when asked, each encoded frame. */
public interface QHVCRecorderCallBack {
    void onState(int sessionId, int eventCode, int errorCode, String msg);

    void onEncodedMessage(int trackIndex, int type, ByteBuffer data, int size, long pts);
}
