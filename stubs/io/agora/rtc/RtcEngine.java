// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
package io.agora.rtc;

import android.content.Context;

public abstract class RtcEngine {
    public void setDefaultAudioRoutetoSpeakerphone(boolean a0) {}
    public boolean isSpeakerphoneEnabled() { return false; }
    public void setEnableSpeakerphone(boolean a0) {}
    public void addPublishStreamUrl(String a0, boolean a1) {}
    public void removePublishStreamUrl(String a0) {}
    public static RtcEngine create(Context a0, String a1, io.agora.rtc.IRtcEngineEventHandler a2) { return null; }
    public void setAudioProfile(int a0, int a1) {}
    public void setChannelProfile(int a0) {}
    public void setClientRole(int a0) {}
    public void setLogFile(String a0) {}
    public void setLogFilter(int a0) {}
    public void muteLocalAudioStream(boolean a0) {}
    public void joinChannel(String a0, String a1, String a2, int a3) {}
    public void leaveChannel() {}
    public static void destroy() {}
    public void enableAudioVolumeIndication(int a0, int a1, boolean a2) {}
    public void setExternalVideoSource(boolean a0, boolean a1, boolean a2) {}
    public void pushExternalVideoFrame(io.agora.rtc.video.AgoraVideoFrame a0) {}
    public static void getSdkVersion() {}
    public void enableWebSdkInteroperability(boolean a0) {}
    public void registerMediaMetadataObserver(io.agora.rtc.IMetadataObserver a0, int a1) {}
    public void setLiveTranscoding(io.agora.rtc.live.LiveTranscoding a0) {}
    public void setParameters(String a0) {}
    public void monitorHeadsetEvent(boolean a0) {}
    public void monitorBluetoothHeadsetEvent(boolean a0) {}
    public void enableVideo() {}
    public void disableVideo() {}
    public void enableLocalVideo(boolean a0) {}
    public void setRemoteVideoRenderer(int a0, Object a1) {}
    public void setLocalRenderMode(int a0) {}
    public void setRemoteRenderMode(int a0, int a1) {}
    public void startPreview() {}
    public void stopPreview() {}
    public void switchCamera() {}
    public void setVideoProfile(int a0, boolean a1) {}
    public void setVideoQualityParameters(boolean a0) {}
    public void setVideoProfile(int a0, int a1, int a2, int a3) {}
    public void setVideoEncoderConfiguration(io.agora.rtc.video.VideoEncoderConfiguration a0) {}
    public void muteLocalVideoStream(boolean a0) {}
    public void muteAllRemoteVideoStreams(boolean a0) {}
    public void startAudioRecording(String a0, int a1) {}
    public void stopAudioRecording() {}
    public void muteAllRemoteAudioStreams(boolean a0) {}
    public void muteRemoteAudioStream(int a0, boolean a1) {}
    public void muteRemoteVideoStream(int a0, boolean a1) {}
    public void setEncryptionMode(String a0) {}
    public void setEncryptionSecret(String a0) {}
    public void getNativeHandle() {}
    public void setPreferHeadset(boolean a0) {}
    public void setRemoteVideoStreamType(int a0, int a1) {}
    public void startAudioMixing(String a0, boolean a1, boolean a2, int a3) {}
    public void stopAudioMixing() {}
    public void pauseAudioMixing() {}
    public void resumeAudioMixing() {}
    public void adjustAudioMixingVolume(int a0) {}
    public void adjustAudioMixingPlayoutVolume(int a0) {}
    public void adjustAudioMixingPublishVolume(int a0) {}
    public void getAudioMixingPlayoutVolume() {}
    public void getAudioMixingPublishVolume() {}
    public void getAudioMixingDuration() {}
    public void getAudioMixingCurrentPosition() {}
    public void setAudioMixingPosition(int a0) {}
    public void enableDualStreamMode(boolean a0) {}
    public void getParameter(String a0, String a1) {}
    public void enableAudioQualityIndication(boolean a0) {}
    public void startEchoTest() {}
    public void stopEchoTest() {}
    public void createDataStream(boolean a0, boolean a1) {}
    public void sendStreamMessage(int a0, byte[] a1) {}
    public void enableSoundPositionIndication(boolean a0) {}
    public void enableHighPerfWifiMode(boolean a0) {}
    public void enableLastmileTest() {}
    public void disableLastmileTest() {}
    public void getCallId() {}
    public void rate(String a0, int a1, String a2) {}
    public void complain(String a0, String a1) {}
}
