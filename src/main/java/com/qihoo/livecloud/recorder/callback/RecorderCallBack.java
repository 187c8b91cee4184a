package com.qihoo.livecloud.recorder.callback;

import java.nio.ByteBuffer;

/**
 * Events of a publish session: its state, the schedule result and encoded audio.
 */
public interface RecorderCallBack {

    void recorderState(int sessionId, int pubEvent, int param1, String param2);

    void snCallback(int sn, String mainAddr);

    void onEncodedMessage(int media_type, int stream_info, ByteBuffer data, int data_offset, long pts);

    void scheduleCallback(int sessionID, int proto, String sn, String appKey, String mainAddr);
}
