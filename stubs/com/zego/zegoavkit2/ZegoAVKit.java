// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2;

import android.content.Context;
import android.view.View;

import com.zego.zegoavkit2.callback.IZegoAudioPrepCallback2;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.entity.ZegoAudioRecordConfig;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's engine. This stand-in keeps the settings and views it is given and accepts each
 * request while initialized; no media is captured, sent or played, so no event is reported.
 */
public class ZegoAVKit {

    private boolean initialized;
    private String channel;
    private String publishStream;
    private final Map<Integer, Object> remoteViews = new HashMap<>();
    private final Map<String, Integer> playStreams = new HashMap<>();
    private View localView;
    private ZegoAvConfig config;
    private ZegoLiveCallback liveCallback;

    public static boolean requireHardwareDecoder(boolean require) {
        return true;
    }

    public static boolean requireHardwareEncoder(boolean require) {
        return true;
    }

    public static void setAudioDeviceMode(int mode) {
    }

    public static void setConfig(String config) {
    }

    public String version() {
        return "stand-in";
    }

    public boolean setLogLevel(Context context, int level, String logDir) {
        return true;
    }

    public boolean init(long appId, byte[] signKey, Context context) {
        initialized = signKey != null;
        return initialized;
    }

    public boolean unInit() {
        initialized = false;
        return true;
    }

    public void setZegoLiveCallback(ZegoLiveCallback callback) { liveCallback = callback; }
    public void setZegoLiveEventCallback(ZegoLiveEventCallback callback) { }
    public void setZegoAudioRecordCallback(ZegoAudioRecordCallback callback) { }
    public void setZegoExternalRenderCallback(ZegoExternalRenderCallback callback) { }
    public void setAudioPrepCallback(IZegoAudioPrepCallback2 callback, ZegoExtPrepSet set) { }
    public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) { return initialized; }

    public boolean loginChannel(ZegoUser user, String channelName) {
        if (!initialized || user == null) {
            return false;
        }
        channel = channelName;
        return true;
    }

    public boolean logoutChannel() {
        channel = null;
        playStreams.clear();
        return true;
    }

    public void setPublishConfig(Map<String, Object> config) { }
    public boolean enableRateControl(boolean enable) { return initialized; }

    public boolean startPublish(String streamId, String title) {
        if (channel == null) {
            return false;
        }
        publishStream = streamId;
        return true;
    }

    public boolean stopPublish() {
        boolean was = publishStream != null;
        publishStream = null;
        return was;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        this.config = config;
        return initialized && config != null;
    }

    public boolean setAppOrientation(int rotation) { return initialized; }
    public boolean setLocalView(View view) { localView = view; return initialized; }
    public boolean setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode) { return initialized; }
    public boolean startPreview() { return initialized && localView != null; }
    public boolean stopPreview() { return initialized; }
    public boolean setFrontCam(boolean front) { return initialized; }
    public boolean enableTorch(boolean enable) { return initialized; }
    public boolean enableCamera(boolean enable) { return initialized; }
    public boolean enableMic(boolean enable) { return initialized; }
    public boolean enableSpeaker(boolean enable) { return initialized; }
    public boolean setBuiltInSpeakerOn(boolean on) { return initialized; }

    public boolean setRemoteView(int index, Object view) {
        if (view == null) {
            remoteViews.remove(index);
        } else {
            remoteViews.put(index, view);
        }
        return initialized;
    }

    public boolean setRemoteViewMode(int index, ZegoAVKitCommon.ZegoVideoViewMode mode) { return initialized; }

    public boolean startPlayStream(String streamId, int index) {
        if (channel == null || streamId == null) {
            return false;
        }
        playStreams.put(streamId, index);
        return true;
    }

    public boolean stopPlayStream(String streamId) {
        return playStreams.remove(streamId) != null;
    }

    public int activateAudioPlayStream(int index, boolean active) { return playStreams.containsValue(index) ? 0 : -1; }
    public int activateVideoPlayStream(int index, boolean active) { return playStreams.containsValue(index) ? 0 : -1; }

    /** Sound levels are 0: nothing is captured or played. */
    public float getCaptureSoundLevel() { return 0f; }
    public float getRemoteSoundLevel(int index) { return 0f; }
}
