/*
 * Defines the listener for co-hosting RTC events, with uids passed as strings and volumes as a
 * map; WorkerThreadAgora calls it from its engine handler, and HostInCallback relays each event to
 * its registered listeners.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;

import java.util.Map;

/**
 * 连麦回调接口
 */

public interface HostInCallBackEvent {

    void onJoinChannelSuccess(String channel, String uid, int elapsed);

    void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed);

    void onLeaveChannel();

    void onError(int err, int code);

    void onUserOffline(String uid, int reason);

    void onConnectionLost(int code);

    void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats rtcStats);

    void onNetworkQuality(String uid, int txQuality, int rxQuality);

    void onAudioVolumeIndication(Map<String, Integer> speakers);

    void onRtmpStreamingStateChanged(String url, int state, int errCode);

}
