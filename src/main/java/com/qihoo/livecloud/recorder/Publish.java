package com.qihoo.livecloud.recorder;

import android.content.Context;

import com.qihoo.livecloud.cloudcontrol.CloudControlPublisher;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;

import java.nio.ByteBuffer;

/**
 * Plain stand-in for the live-cloud SDK's native publishing engine (its encoder and streaming
 * library are not rebuilt). Sessions are numbered and keep their settings and state; frames
 * handed to encode are dropped, nothing is sent, and the transport counters stay at zero.
 */
public class Publish {
    private static int sNextSessionId = 1;
    private static Context sAppContext;
    private static CloudControlPublisher sCloudControl;

    private int mSessionId;
    private PublishSettings mSettings;
    private RecorderCallBack mCallBack;
    private boolean mConnected;
    private boolean mPaused;
    private boolean mWaterMarkEnabled;
    private boolean mAutoAdjust;
    private int mWidth;
    private int mHeight;

    public static int initPublish() {
        return 0;
    }

    public static int unInitPublish() {
        return 0;
    }

    public static void setCloudontrol(CloudControlPublisher publisher) {
        sCloudControl = publisher;
    }

    public static void setAppContextToPublish(Context context) {
        sAppContext = context;
    }

    public static String getNativeVersion() {
        return "stand-in";
    }

    public static int setMediaSetting(int sessionId, MediaSettings settings) {
        return settings == null ? -1 : 0;
    }

    public static boolean mp4Optimize(String inputPath, String outputPath) {
        return false;
    }

    public synchronized int createPublishSesion(PublishSettings settings) {
        mSettings = settings;
        mSessionId = sNextSessionId++;
        return mSessionId;
    }

    public void setPublishCallBack(RecorderCallBack callBack) {
        mCallBack = callBack;
    }

    public int getSessionID() {
        return mSessionId;
    }

    public int connect() {
        mConnected = true;
        return 0;
    }

    public void respawn(String info, int len) {
    }

    public void freePublishSesion(int reason, boolean isSwithToHostin) {
        mConnected = false;
        mCallBack = null;
    }

    public int encode(byte[] buffer, int len, int mediaType, long timestamp) {
        return 0;
    }

    public int encodeWithExtenddata(byte[] buffer, int len, String extraData, int mediaType, long timestamp) {
        return 0;
    }

    public int encodeWithExtenddata2(byte[] buffer, int len, byte[] extraData, int extraDataLen, int mediaType,
                                     long timestamp) {
        return 0;
    }

    public int encode2(byte[] buffer, int len, byte[] sps, int spsLen, byte[] pps, int ppsLen, int mediaType,
                       long timestamp) {
        return 0;
    }

    public void updateAvccExtraData(byte[] data, int len) {
    }

    public int getMediaTransportInfo(MediaTransportInfo info) {
        return info == null ? -1 : 0;
    }

    public void setWaterMarkState(boolean enable) {
        mWaterMarkEnabled = enable;
    }

    public void addWaterMark(byte[] nv21, byte[] alpha, int x, int y, int width, int height) {
    }

    public void removeAllWaterMark() {
    }

    public void setAutoAdjust(boolean autoAdjust) {
        mAutoAdjust = autoAdjust;
    }

    public int getAdjustBitrate() {
        return 0;
    }

    public void forceReconnect(String sn, String ip, short port) {
    }

    public void sendUserData(byte[] buffer, int len, boolean audio) {
    }

    public int getLivePushStatus() {
        return mConnected && !mPaused ? 1 : 0;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void startRecordAAC(ByteBuffer buffer, int size, long timestamp) {
    }

    public void stopRecordAAC() {
    }

    public void updateResolutionRatio(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
