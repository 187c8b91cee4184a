package com.qihoo.livecloud.hostin.sdk.event;

/**
 * What a co-hosting (link-mic) engine reports to the app: the channel, the users in it, their
 * audio and video, and the statistics of the session. Each report does nothing unless overridden.
 */
public abstract class QHLiveCloudEngineEventHandler {

    public static class AudioVolumeInfo {
        public String uid;
        public int volume;

        public AudioVolumeInfo(String uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }

        @Override
        public String toString() {
            return "AudioVolumeInfo{uid=" + uid + ", volume=" + volume + "}";
        }
    }

    public static class RtcStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
        public int txKBitRate;
        public int rxKBitRate;
        public int txAudioKBitRate;
        public int rxAudioKBitRate;
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
        public double txPacketLossRate;
        public double rxPacketLossRate;
        public int users;
        public double cpuTotalUsage;
        public double cpuAppUsage;
        public int txFrameRate;
        public int txQuality;

        public RtcStats(int totalDuration, int txBytes, int rxBytes, int txKBitRate, int rxKBitRate,
                        int txAudioKBitRate, int rxAudioKBitRate, int txVideoKBitRate, int rxVideoKBitRate,
                        double txPacketLossRate, double rxPacketLossRate, int users, double cpuTotalUsage,
                        double cpuAppUsage, int txFrameRate, int txQuality) {
            this.totalDuration = totalDuration;
            this.txBytes = txBytes;
            this.rxBytes = rxBytes;
            this.txKBitRate = txKBitRate;
            this.rxKBitRate = rxKBitRate;
            this.txAudioKBitRate = txAudioKBitRate;
            this.rxAudioKBitRate = rxAudioKBitRate;
            this.txVideoKBitRate = txVideoKBitRate;
            this.rxVideoKBitRate = rxVideoKBitRate;
            this.txPacketLossRate = txPacketLossRate;
            this.rxPacketLossRate = rxPacketLossRate;
            this.users = users;
            this.cpuTotalUsage = cpuTotalUsage;
            this.cpuAppUsage = cpuAppUsage;
            this.txFrameRate = txFrameRate;
            this.txQuality = txQuality;
        }

        @Override
        public String toString() {
            return "RtcStats{totalDuration=" + totalDuration + ", txKBitRate=" + txKBitRate + ", rxKBitRate="
                    + rxKBitRate + ", users=" + users + ", txFrameRate=" + txFrameRate + ", txQuality=" + txQuality + "}";
        }
    }

    public static class RemoteVideoStats {
        public String uid;
        public int delay;
        public int width;
        public int height;
        public int receivedBitrate;
        public int receivedFrameRate;
        public int rxStreamType;
        public int rxQuality;

        public RemoteVideoStats(String uid, int delay, int width, int height, int receivedBitrate,
                                int receivedFrameRate, int rxStreamType, int rxQuality) {
            this.uid = uid;
            this.delay = delay;
            this.width = width;
            this.height = height;
            this.receivedBitrate = receivedBitrate;
            this.receivedFrameRate = receivedFrameRate;
            this.rxStreamType = rxStreamType;
            this.rxQuality = rxQuality;
        }

        @Override
        public String toString() {
            return ", uid: " + uid + ", delay: " + delay + ", size: " + width + "x" + height + ", bitrate: "
                    + receivedBitrate + ", fps: " + receivedFrameRate + ", quality: " + rxQuality;
        }
    }

    public static class LocalVideoStats {
        public int sentBitrate;
        public int sentFrameRate;
        public float audioLossRate;

        public LocalVideoStats(int sentBitrate, int sentFrameRate, float audioLossRate) {
            this.sentBitrate = sentBitrate;
            this.sentFrameRate = sentFrameRate;
            this.audioLossRate = audioLossRate;
        }

        @Override
        public String toString() {
            return ", sentBitrate: " + sentBitrate + ", sentFrameRate: " + sentFrameRate + ", audioLossRate: " + audioLossRate;
        }
    }

    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {}
    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onUserJoined(String uid, int elapsed) {}
    public void onUserOffline(String uid, int reason) {}
    public void onUserMuteAudio(String uid, boolean muted) {}
    public void onUserMuteVideo(String uid, boolean muted) {}
    public void onUserEnableVideo(String uid, boolean enabled) {}
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {}
    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {}
    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {}
    public void onCameraReady() {}
    public void onVideoStopped() {}
    public void onAudioMixingFinished() {}
    public void onAudioQuality(String uid, int quality, short delay, short lost) {}
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {}
    public void onRtcStats(RtcStats stats) {}
    public void onLocalVideoStats(LocalVideoStats stats) {}
    public void onRemoteVideoStats(RemoteVideoStats stats) {}
    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {}
    public void onConnectionInterrupted() {}
    public void onConnectionLost(int code) {}
    public void onError(int errType, int errCode) {}
    public void onWarning(int warn) {}
}
