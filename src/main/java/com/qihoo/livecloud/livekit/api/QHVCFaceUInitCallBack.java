package com.qihoo.livecloud.livekit.api;

/** Told the result code of the library's authorization at init. */
public interface QHVCFaceUInitCallBack {
    void onCallback(int result);
}
