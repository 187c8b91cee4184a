package com.qihoo.livecloud.recorder.callback;

/**
 * Recording state events, such as a refused camera or microphone.
 */
public interface RecorderStateCallBack {

    void recorderState(int sessionId, int pubEvent, int param1);
}
