/*
 * Fans out engine events from QHLiveCloudEngineEventHandler to a list of HostInCallBackEvent
 * listeners held by one shared, lazily created instance. Listeners join through addCallBack and
 * leave through removeCallBack. Most overridden event methods log, then call the matching listener
 * method on each registered entry in registration order. Warnings are only logged, and a few other
 * engine events are received and dropped.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.tools.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * RTC连麦回调分发器
 */

public class HostInCallback extends QHLiveCloudEngineEventHandler {

    /**
     * Listeners in registration order, with no duplicates. Each dispatch loop re-reads size() on
     * every pass, so a listener removed during dispatch changes which later entries are reached.
     */
    private List<HostInCallBackEvent> allCallBack = new ArrayList<>();

    /**
     * The JVM creates the holder's instance when HostInCallbackHolder is first loaded, so creation
     * is lazy and happens once.
     */
    public static HostInCallback getInstance() {
        return HostInCallbackHolder.instance;
    }

    /**
     * Null and already registered listeners (compared with equals) are ignored, so a listener gets
     * each event at most once.
     */
    public void addCallBack(HostInCallBackEvent hostInCall) {
        if (hostInCall != null && !allCallBack.contains(hostInCall)) {
            allCallBack.add(hostInCall);
        }
    }

    /**
     * Null is ignored, and removing a listener that was never added leaves the list unchanged.
     */
    public void removeCallBack(HostInCallBackEvent hostInCall) {
        if (hostInCall != null) {
            allCallBack.remove(hostInCall);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
        Logger.d("LiveCloudHostIn",
                "LiveCloudHostIn: ian, onJoinChannelSuccess " + channel +" " + uid + " " +
                        elapsed + " " + elapsed);
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: ian, onFirstRemoteVideoDecoded, uid: " + uid);
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserOffline(String uid, int reason) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: ian, onUserOffline, uid: " + uid
                + ",reason: " + reason);
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onUserOffline(uid, reason);
        }
    }

    /**
     * Listeners get the bare leave event without the stats. stats must be non-null here because
     * toString runs before any listener is told.
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: ian, onLeaveChannel, RtcStats: "
                + stats.toString());
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onLeaveChannel();
        }
    }

    @Override
    public void onError(int err, int code) {
        Logger.e("LiveCloudHostIn", "LiveCloudHostIn: onError, err: " + err + " code" +
                "=" + code);

        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onError(err, code);
        }
    }

    /**
     * Warnings stop here, since HostInCallBackEvent has no warning method.
     */
    @Override
    public void onWarning(int warn) {
        Logger.w("LiveCloudHostIn", "LiveCloudHostIn: onWarning: warn: " + warn);
    }

    @Override
    public void onConnectionLost(int code) {
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onConnectionLost(code);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onRtcStats(stats);
        }
    }

    @Override
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    /**
     * Turns the speaker array into a uid-to-volume map and drops totalVolume. A null array still
     * delivers an empty map, and a repeated uid keeps its last volume. For example, speakers
     * ("7",30) and ("9",80) give {7=30, 9=80}.
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        Hashtable<String, Integer> volumes = new Hashtable<String, Integer>();
        if (speakers != null) {
            for (AudioVolumeInfo speaker : speakers) {
                volumes.put(speaker.uid, speaker.volume);
            }
        }
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onAudioVolumeIndication(volumes);
        }
    }

    @Override
    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onRtmpStreamingStateChanged(url, state, errCode);
        }
    }

    /**
     * Decoded-frame events are accepted but reach no listener; listeners learn of remote video
     * only through onFirstRemoteVideoFrame.
     */
    @Override
    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {

    }

    /**
     * Remote video stats are dropped.
     */
    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {

    }

    /**
     * Holder idiom: the static field is initialized on the first getInstance call, when this
     * nested class loads.
     */
    private static class HostInCallbackHolder {
        private static HostInCallback instance = new HostInCallback();
    }

    /**
     * Remote joins are not forwarded; listeners only hear when a user goes offline.
     */
    @Override
    public void onUserJoined(String uid, int elapsed) {

    }
}
