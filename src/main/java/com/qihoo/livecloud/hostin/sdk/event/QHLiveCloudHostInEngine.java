package com.qihoo.livecloud.hostin.sdk.event;

import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;

/**
 * A co-hosting (link-mic) engine: the channel, the local and remote video and audio, mixing the
 * hosts into one stream, background music and recording. Each engine of the live-cloud SDK
 * (its own RTC, Agora, Zego) implements it; methods answer 0 on success.
 */
public interface QHLiveCloudHostInEngine {

    /** The mixed stream's canvas, its address and its encoding. */
    class QHMixStreamConfig {
        private final int canvasWidth;
        private final int canvasHeight;
        private final String mixStreamAddr;
        private int videoBitrate = 800;
        private int videoFps = 15;
        private int iframeInterval = 2;
        private int audioSampleRate = 44100;
        private int audioNumsChannel = 1;
        private int audioBitrate = 48;
        private String backgroundColor;

        public QHMixStreamConfig(int canvasWidth, int canvasHeight, String mixStreamAddr) {
            this.canvasWidth = canvasWidth;
            this.canvasHeight = canvasHeight;
            this.mixStreamAddr = mixStreamAddr;
        }

        public int getCanvasWidth() { return canvasWidth; }
        public int getCanvasHeight() { return canvasHeight; }
        public String getMixStreamAddr() { return mixStreamAddr; }
        public int getVideoBitrate() { return videoBitrate; }
        public void setVideoBitrate(int videoBitrate) { this.videoBitrate = videoBitrate; }
        public int getVideoFps() { return videoFps; }
        public int getIframeInterval() { return iframeInterval; }
        public void setIframeInterval(int iframeInterval) { this.iframeInterval = iframeInterval; }
        public int getAudioSampleRate() { return audioSampleRate; }
        public int getAudioNumsChannel() { return audioNumsChannel; }
        public int getAudioBitrate() { return audioBitrate; }
        public String getBackgroundColor() { return backgroundColor; }

        @Override
        public String toString() {
            return "QHMixStreamConfig{" + canvasWidth + "x" + canvasHeight + ", addr=" + mixStreamAddr + ", bitrate="
                    + videoBitrate + ", fps=" + videoFps + "}";
        }
    }

    /** Where one user's picture goes on the mixed stream's canvas. */
    class QHMixStreamRegion {
        public String userID;
        public String streamID;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public double alpha = 1.0;

        @Override
        public String toString() {
            return "QHMixStreamRegion{user=" + userID + ", stream=" + streamID + ", " + x + "," + y + " " + width + "x"
                    + height + ", z=" + zOrder + "}";
        }
    }

    int setMixStreamInfo(QHMixStreamConfig mixStreamConfig);

    int joinChannel(String channelName, String optionalInfo, String optionalUid, int streamId);

    int joinChannel(String channelName, String optionalUid, int streamId);

    int leaveChannel();

    void monitorConnectionEvent(boolean wantEvent);

    void monitorHeadsetEvent(boolean monitor);

    void monitorBluetoothHeadsetEvent(boolean monitor);

    int enableVideo();

    int disableVideo();

    int enableLocalVideo(boolean enabled);

    int setupLocalVideo(View view, int renderMode, String optionalUid);

    int setupRemoteVideo(Object view, int renderMode, String optionalUid, String streamId);

    int removeRemoteVideo(String streamId, String optionalUid);

    int setLocalRenderMode(int mode);

    int setRemoteRenderMode(String uid, int mode);

    int startPreview();

    int stopPreview();

    int switchCamera();

    int setVideoProfile(int profile, boolean swapWidthAndHeight);

    int setVideoProfileEx(int width, int height, int frameRate, int bitRate);

    int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE frameRate, int bitrate, QHLiveCloudConstant.ORIENTATION_MODE orientationMode);

    int muteLocalVideoStream(boolean muted);

    int muteAllRemoteVideoStreams(boolean muted);

    int setEnableSpeakerphone(boolean enabled);

    boolean isSpeakerphoneEnabled();

    int enableAudioVolumeIndication(int interval, int smooth);

    int startAudioRecording(String filePath);

    int stopAudioRecording();

    int muteLocalAudioStream(boolean mute);

    int muteAllRemoteAudioStreams(boolean muted);

    int muteRemoteAudioStream(String uid, boolean muted);

    int muteRemoteVideoStream(String uid, boolean muted);

    int setEncryptionMode(String encryptionMode);

    int setEncryptionSecret(String secret);

    int setChannelProfile(int profile);

    int setClientRole(int role);

    long getNativeHandle();

    void setPreferHeadset(boolean enabled);

    int setRemoteVideoStreamType(String uid, int type);

    int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

    int stopAudioMixing();

    int pauseAudioMixing();

    int resumeAudioMixing();

    int adjustAudioMixingVolume(int volume);

    int adjustAudioMixingPlayoutVolume(int volume);

    int adjustAudioMixingPublishVolume(int volume);

    int getAudioMixingPlayoutVolume();

    int getAudioMixingPublishVolume();

    int getAudioMixingDuration();

    int getAudioMixingCurrentPosition();

    int setAudioMixingPosition(int pos);

    int enableDualStreamMode(boolean enabled);

    int setLowStreamConfig(int width, int height, int fps, int bitrate);

    int updateMixStreamConfig(QHMixStreamRegion[] mixStreamRegions);

    int setAudioFrameCallback(QHHostinAudioFrameCallback audioFrameCallback);

    int setAudioProfile(int profile, int scenario);

    int setMediaSideCallback(QHLiveCloudMediaSideCallback callback);

    int setLocalAudioFrameCallback(QHHostinLocalAudioCallback audioCallback);

    int setLocalVideoExternalRender(QHLocalVideoRenderCallback callback);

    int setRemoteVideoExternalRender(String uid, String streamId, QHExternalRenderCallback callback);

    int useHardwareEncoder(boolean hardwareEncoder);

    int renewChannelKey(String key);

    int setLogFile(String filePath);

    int setLogFilter(int filter);

    int setParameters(String parameters);

    String getParameter(String key, String args);

    int enableSoundPositionIndication(boolean enabled);

    int sendMediaSideInfo(byte[] mediaSideInfo);

    void destroy();

    void releaseEngine();

    /** Not every engine can beautify the camera picture; those that can't answer -1. */
    default int enableBeautyCapture(boolean enable) {
        return -1;
    }
}
