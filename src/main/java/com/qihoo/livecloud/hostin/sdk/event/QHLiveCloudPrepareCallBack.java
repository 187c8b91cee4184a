package com.qihoo.livecloud.hostin.sdk.event;

/** The answer of the co-hosting schedule: 0 and the stream's sn, or an error code and message. */
public interface QHLiveCloudPrepareCallBack {
    void scheduleCallback(int retCode, String sn, String errMsg);
}
