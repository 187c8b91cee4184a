// Stand-in for the Alibaba RTC SDK's engine (a real-time voice service that no registry serves and
// this machine can't reach): it keeps its settings, and joining a channel fails with
// ERR_NO_SERVICE, told to the event listener, so no one is ever heard or pushed live.
package com.alivc.rtc;

import android.content.Context;

import java.util.List;

public class AliRtcEngine {
    public static final int ERR_NO_SERVICE = -1;

    public enum AliRTCSdkChannelProfile { AliRTCSdkCommunication, AliRTCSdkInteractiveLive }

    public enum AliRTCSdkClientRole {
        AliRTCSdkInteractive(1), AliRTCSdkLive(2);

        private final int value;

        AliRTCSdkClientRole(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AliRtcAudioProfile {
        AliRtcEngineLowQualityMode, AliRtcEngineBasicQualityMode, AliRtcEngineHighQualityMode,
        AliRtcEngineStereoHighQualityMode, AliRtcEngineSuperHighQualityMode, AliRtcEngineStereoSuperHighQualityMode
    }

    public enum AliRtcAudioScenario {
        AliRtcSceneDefaultMode, AliRtcSceneEducationMode, AliRtcSceneMediaMode, AliRtcSceneMusicMode, AliRtcSceneChatroomMode
    }

    public enum AliRtcMuteLocalAudioMode { AliRtcMuteAudioModeDefault }

    public enum AliRtcLiveTranscodingMixMode { AliRtcLiveTranscodingSINGLE }

    public enum AliRtcLiveTranscodingStreamType { AliRtcLiveTranscodingAudio }

    public enum AliRtcAudioTrack { AliRtcAudioTrackNo, AliRtcAudioTrackMic }

    public enum AliRtcVideoTrack { AliRtcVideoTrackNo, AliRtcVideoTrackCamera }

    public enum AliRtcUserOfflineReason {
        AliRtcUserOfflineQuit(0), AliRtcUserOfflineDropped(1);

        private final int value;

        AliRtcUserOfflineReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class AliRtcStats {
    }

    public static class AliRtcAudioVolume {
        public String mUserId;
        public int mVolume;
    }

    public abstract static class AliRtcAudioVolumeObserver {
        public void onAudioVolume(List<AliRtcAudioVolume> volumes, int totalVolume) {
        }

        public void onActiveSpeaker(String uid) {
        }
    }

    private static int sH5CompatibleMode = 0;

    private AliRtcEngineEventListener mEventListener;
    private boolean mSpeakerOn = false;
    private boolean mMicMuted = false;

    private AliRtcEngine() {
    }

    public static void setH5CompatibleMode(int mode) {
        sH5CompatibleMode = mode;
    }

    public static AliRtcEngine getInstance(Context context) {
        return new AliRtcEngine();
    }

    public int setChannelProfile(AliRTCSdkChannelProfile profile) { return 0; }
    public int setAudioProfile(AliRtcAudioProfile profile, AliRtcAudioScenario scenario) { return 0; }
    public int setAudioOnlyMode(boolean audioOnly) { return 0; }
    public int enableAudioDTX(boolean enable) { return 0; }
    public int publishLocalVideoStream(boolean enable) { return 0; }
    public int publishLocalAudioStream(boolean enable) { return 0; }
    public int setClientRole(AliRTCSdkClientRole role) { return 0; }
    public int enableAudioVolumeIndication(int interval, int smooth, int reportVad) { return 0; }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        mEventListener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
    }

    public void registerAudioVolumeObserver(AliRtcAudioVolumeObserver observer) {
    }

    public int enableSpeakerphone(boolean enable) {
        mSpeakerOn = enable;
        return 0;
    }

    public boolean isSpeakerOn() {
        return mSpeakerOn;
    }

    public int muteLocalMic(boolean mute, AliRtcMuteLocalAudioMode mode) {
        mMicMuted = mute;
        return 0;
    }

    public int joinChannel(AliRtcAuthInfo authInfo, String userName) {
        if (mEventListener != null) {
            mEventListener.onOccurError(ERR_NO_SERVICE, "no RTC service");
        }
        return ERR_NO_SERVICE;
    }

    public int leaveChannel() {
        return 0;
    }

    public int startPublishLiveStream(String url, AliRtcLiveTranscodingParam param) {
        return ERR_NO_SERVICE;
    }

    public int stopPublishLiveStream(String url) {
        return 0;
    }

    public void destroy() {
        mEventListener = null;
    }
}
