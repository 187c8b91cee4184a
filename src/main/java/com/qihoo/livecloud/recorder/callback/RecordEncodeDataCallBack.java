package com.qihoo.livecloud.recorder.callback;

import com.qihoo.livecloud.recorder.info.Constant;

/**
 * Receives each encoded audio or video frame.
 */
public interface RecordEncodeDataCallBack {

    void onEncodeData(byte[] encodeData, int resevered, long timeMills, Constant.DataType dataType,
                      Constant.VideoFrameType videoFrameType);
}
