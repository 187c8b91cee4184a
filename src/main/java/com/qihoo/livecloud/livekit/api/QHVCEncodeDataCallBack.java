package com.qihoo.livecloud.livekit.api;

import com.qihoo.livecloud.recorder.info.Constant;

/** Receives each encoded audio or video frame of the live kit. */
public interface QHVCEncodeDataCallBack {
    void onEncodeData(byte[] encodeData, int resevered, long timeMills, Constant.DataType dataType,
                      Constant.VideoFrameType videoFrameType);
}
