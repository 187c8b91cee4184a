// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onAudioMixingFinished() {}
    public void onAudioVolumeIndication(Object a0, int a1) {}
    public void onCameraReady() {}
    public void onConnectionInterrupted() {}
    public void onConnectionLost() {}
    public void onError(int a0) {}
    public void onFirstRemoteVideoDecoded(int a0, int a1, int a2, int a3) {}
    public void onFirstRemoteVideoFrame(int a0, int a1, int a2, int a3) {}
    public void onJoinChannelSuccess(String a0, int a1, int a2) {}
    public void onLeaveChannel(Object a0) {}
    public void onLocalVideoStats(Object a0) {}
    public void onNetworkQuality(int a0, int a1, int a2) {}
    public void onRemoteVideoStats(Object a0) {}
    public void onRtcStats(Object a0) {}
    public void onRtmpStreamingStateChanged(String a0, int a1, int a2) {}
    public void onStreamPublished(String a0, int a1) {}
    public void onUserEnableVideo(int a0, boolean a1) {}
    public void onUserJoined(int a0, int a1) {}
    public void onUserMuteAudio(int a0, boolean a1) {}
    public void onUserMuteVideo(int a0, boolean a1) {}
    public void onUserOffline(int a0, int a1) {}
    public void onVideoStopped() {}
    public void onWarning(int a0) {}

    public static class RtcStats {

    }
}
