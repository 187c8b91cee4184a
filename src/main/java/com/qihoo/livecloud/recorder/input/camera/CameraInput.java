package com.qihoo.livecloud.recorder.input.camera;

import android.content.Context;

import com.qihoo.livecloud.recorder.input.InputCallBack;
import com.qihoo.livecloud.recorder.setting.MediaSettings;

/**
 * Plain stand-in for the live-cloud SDK's own camera capture (a device part): it keeps its
 * settings and callback and captures nothing.
 */
public class CameraInput {
    private Context mContext;
    private MediaSettings mSettings;
    private InputCallBack mCallBack;
    private boolean mStarted;
    private boolean mTransportPaused;

    public int init(Context context, MediaSettings settings) {
        mContext = context;
        mSettings = settings;
        return 0;
    }

    public void setInputCallBack(InputCallBack callBack) {
        mCallBack = callBack;
    }

    public void start() {
        mStarted = true;
        mTransportPaused = false;
    }

    public void stop() {
        mStarted = false;
    }

    public void pauseTansport() {
        mTransportPaused = true;
    }

    public void unInit() {
        mStarted = false;
        mCallBack = null;
        mSettings = null;
        mContext = null;
    }
}
