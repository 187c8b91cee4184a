package com.qihoo.livecloud.livekit.api;

/** The answer of the live-cloud schedule: a code, then the stream's sn and addresses. */
public interface QHVCScheduleCallBack {
    void scheduleCallback(int code, int protocol, String sn, String ext, String rtmpAddr);
}
