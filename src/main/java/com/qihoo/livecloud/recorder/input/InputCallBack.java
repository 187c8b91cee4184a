package com.qihoo.livecloud.recorder.input;

/**
 * Receives the raw frames of an input, and its errors.
 */
public interface InputCallBack {

    void onInput(byte[] buffer, int arg1, int arg2);

    void onError(int type, int flag);
}
