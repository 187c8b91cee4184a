package com.qihoo.livecloud.recorder.input.audio;

import android.content.Context;

import com.qihoo.livecloud.recorder.input.InputCallBack;
import com.qihoo.livecloud.recorder.setting.MediaSettings;

/**
 * Plain stand-in for the live-cloud SDK's microphone capture (a device part): it keeps its
 * settings, callback and mute state and captures nothing.
 */
public class AudioInput {
    private Context mContext;
    private MediaSettings mSettings;
    private InputCallBack mCallBack;
    private boolean mMute;
    private boolean mStarted;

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
    }

    public void stop() {
        mStarted = false;
    }

    public void unInit() {
        mStarted = false;
        mCallBack = null;
        mSettings = null;
        mContext = null;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public boolean isMute() {
        return mMute;
    }
}
