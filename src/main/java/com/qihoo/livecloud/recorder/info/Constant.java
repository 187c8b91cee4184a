package com.qihoo.livecloud.recorder.info;

/**
 * Kinds of data that the recorder hands to an encode-data callback.
 */
public class Constant {

    public enum DataType {
        VIDEO, AUDOI
    }

    public enum VideoFrameType {
    }
}
