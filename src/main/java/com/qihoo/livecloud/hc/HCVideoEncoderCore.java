package com.qihoo.livecloud.hc;

import android.view.Surface;

import com.qihoo.livecloud.LiveCloudRecorder;

import java.io.File;

/**
 * Plain stand-in for the live-cloud SDK's hardware video encoder core (a device part, not
 * rebuilt): it keeps its settings and the recorder that it would feed, and encodes nothing.
 */
public class HCVideoEncoderCore {
    private final int mWidth;
    private final int mHeight;
    private final int mBitRate;
    private final int mFps;
    private final int mIframeInterval;
    private final File mOutputFile;
    private final int mRecordingMode;
    private int mEncodeType;
    private LiveCloudRecorder mPublish;
    private Surface mInputSurface;

    public HCVideoEncoderCore(int width, int height, int bitRate, int fps, int iframeInterval, File outputFile,
                              int recordingMode, int encodeType) {
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
        mFps = fps;
        mIframeInterval = iframeInterval;
        mOutputFile = outputFile;
        mRecordingMode = recordingMode;
        mEncodeType = encodeType;
    }

    public void SetPublish(LiveCloudRecorder publish) {
        mPublish = publish;
    }

    public void setEncodeType(int encodeType) {
        mEncodeType = encodeType;
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void drainEncoder(boolean endOfStream) {
    }

    public void release() {
        mPublish = null;
    }
}
