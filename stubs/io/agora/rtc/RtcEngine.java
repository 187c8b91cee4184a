// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
// No Agora service or media engine is reachable from here: local settings are kept and read back, a join is
// refused through the registered handler (onError with ERR_JOIN_CHANNEL_REJECTED), and calls that need a joined
// channel or the engine's media core answer with an error code.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class RtcEngine {
    private static final String SDK_VERSION = "stand-in";
    private static final int ERR_OK = 0;
    private static final int ERR_INVALID_ARGUMENT = -2;
    /** Returned by calls that need a joined channel; a join never succeeds here. */
    private static final int ERR_NOT_READY = -3;
    /** Returned by calls that need the engine's media core (mixing, recording), which this stand-in lacks. */
    private static final int ERR_NOT_SUPPORTED = -4;
    /** Reported through onError when a join is refused. */
    private static final int ERR_JOIN_CHANNEL_REJECTED = 17;

    private static RtcEngine sInstance;

    private final IRtcEngineEventHandler mHandler;
    private final HandlerThread mCallbackThread;
    private final Handler mCallbacks;
    private final JSONObject mParameters = new JSONObject();
    private boolean mSpeakerphoneEnabled;
    private int mAudioMixingPlayoutVolume = 100;
    private int mAudioMixingPublishVolume = 100;
    /** When the pending join was asked for; 0 when there is none. */
    private long mJoinRequestedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
        mCallbackThread = new HandlerThread("RtcEngine callbacks");
        mCallbackThread.start();
        mCallbacks = new Handler(mCallbackThread.getLooper());
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            sInstance = new RtcEngine(handler);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.mCallbackThread.quitSafely();
            sInstance = null;
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        mJoinRequestedAt = SystemClock.elapsedRealtime();
        mCallbacks.post(() -> mHandler.onError(ERR_JOIN_CHANNEL_REJECTED));
        return ERR_OK;
    }

    public int leaveChannel() {
        if (mJoinRequestedAt != 0) {
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - mJoinRequestedAt) / 1000);
            mJoinRequestedAt = 0;
            mCallbacks.post(() -> mHandler.onLeaveChannel(stats));
        }
        return ERR_OK;
    }

    /** Outside a channel the default route is the route in use. */
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        mSpeakerphoneEnabled = defaultToSpeaker;
        return ERR_OK;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphoneEnabled = enabled;
        return ERR_OK;
    }

    public boolean isSpeakerphoneEnabled() {
        return mSpeakerphoneEnabled;
    }

    /** Keeps each key of the JSON object; getParameter reads them back. */
    public int setParameters(String parameters) {
        try {
            JSONObject values = new JSONObject(parameters);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mParameters.put(key, values.get(key));
            }
            return ERR_OK;
        } catch (JSONException e) {
            return ERR_INVALID_ARGUMENT;
        }
    }

    public String getParameter(String parameter, String args) {
        return mParameters.optString(parameter, null);
    }

    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        return ERR_NOT_READY;
    }

    public int removePublishStreamUrl(String url) {
        return ERR_NOT_READY;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        return ERR_NOT_READY;
    }

    public boolean pushExternalVideoFrame(AgoraVideoFrame frame) {
        return false;
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        return ERR_NOT_READY;
    }

    public int sendStreamMessage(int streamId, byte[] message) {
        return ERR_NOT_READY;
    }

    public int startEchoTest() {
        return ERR_NOT_READY;
    }

    public int stopEchoTest() {
        return ERR_NOT_READY;
    }

    public int enableLastmileTest() {
        return ERR_NOT_READY;
    }

    public int disableLastmileTest() {
        return ERR_NOT_READY;
    }

    /** No call has been made, so there is no call id. */
    public String getCallId() {
        return null;
    }

    public int rate(String callId, int rating, String description) {
        return ERR_NOT_READY;
    }

    public int complain(String callId, String description) {
        return ERR_NOT_READY;
    }

    /** There is no native engine behind this stand-in. */
    public long getNativeHandle() {
        return 0;
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return ERR_NOT_SUPPORTED;
    }

    public int stopAudioMixing() {
        return ERR_NOT_READY;
    }

    public int pauseAudioMixing() {
        return ERR_NOT_READY;
    }

    public int resumeAudioMixing() {
        return ERR_NOT_READY;
    }

    public int getAudioMixingDuration() {
        return ERR_NOT_READY;
    }

    public int getAudioMixingCurrentPosition() {
        return ERR_NOT_READY;
    }

    public int setAudioMixingPosition(int positionMs) {
        return ERR_NOT_READY;
    }

    public int adjustAudioMixingVolume(int volume) {
        mAudioMixingPlayoutVolume = volume;
        mAudioMixingPublishVolume = volume;
        return ERR_OK;
    }

    public int adjustAudioMixingPlayoutVolume(int volume) {
        mAudioMixingPlayoutVolume = volume;
        return ERR_OK;
    }

    public int adjustAudioMixingPublishVolume(int volume) {
        mAudioMixingPublishVolume = volume;
        return ERR_OK;
    }

    public int getAudioMixingPlayoutVolume() {
        return mAudioMixingPlayoutVolume;
    }

    public int getAudioMixingPublishVolume() {
        return mAudioMixingPublishVolume;
    }

    public int startAudioRecording(String filePath, int quality) {
        return ERR_NOT_SUPPORTED;
    }

    public int stopAudioRecording() {
        return ERR_NOT_READY;
    }

    // Settings and render targets below only configure a session that never starts here; each is accepted.

    public int setAudioProfile(int profile, int scenario) {
        return ERR_OK;
    }

    public int setChannelProfile(int profile) {
        return ERR_OK;
    }

    public int setClientRole(int role) {
        return ERR_OK;
    }

    public int setLogFile(String filePath) {
        return ERR_OK;
    }

    public int setLogFilter(int filter) {
        return ERR_OK;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return ERR_OK;
    }

    public int registerMediaMetadataObserver(IMetadataObserver observer, int type) {
        return ERR_OK;
    }

    public int enableAudioVolumeIndication(int intervalMs, int smooth, boolean reportVad) {
        return ERR_OK;
    }

    public int enableAudioQualityIndication(boolean enabled) {
        return ERR_OK;
    }

    public int enableSoundPositionIndication(boolean enabled) {
        return ERR_OK;
    }

    public boolean enableHighPerfWifiMode(boolean enabled) {
        return true;
    }

    public int monitorHeadsetEvent(boolean monitor) {
        return ERR_OK;
    }

    public int monitorBluetoothHeadsetEvent(boolean monitor) {
        return ERR_OK;
    }

    public int setPreferHeadset(boolean enabled) {
        return ERR_OK;
    }

    public int setEncryptionMode(String encryptionMode) {
        return ERR_OK;
    }

    public int setEncryptionSecret(String secret) {
        return ERR_OK;
    }

    public int muteLocalAudioStream(boolean muted) {
        return ERR_OK;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return ERR_OK;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return ERR_OK;
    }

    public int muteLocalVideoStream(boolean muted) {
        return ERR_OK;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return ERR_OK;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return ERR_OK;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return ERR_OK;
    }

    public int enableDualStreamMode(boolean enabled) {
        return ERR_OK;
    }

    public int enableVideo() {
        return ERR_OK;
    }

    public int disableVideo() {
        return ERR_OK;
    }

    public int enableLocalVideo(boolean enabled) {
        return ERR_OK;
    }

    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return ERR_OK;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return ERR_OK;
    }

    public int setRemoteVideoRenderer(int uid, Object videoSink) {
        return ERR_OK;
    }

    public int setLocalRenderMode(int renderMode) {
        return ERR_OK;
    }

    public int setRemoteRenderMode(int uid, int renderMode) {
        return ERR_OK;
    }

    public int startPreview() {
        return ERR_OK;
    }

    public int stopPreview() {
        return ERR_OK;
    }

    public int switchCamera() {
        return ERR_OK;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return ERR_OK;
    }

    public int setVideoProfile(int width, int height, int frameRate, int bitrate) {
        return ERR_OK;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        return ERR_OK;
    }

    public int setVideoQualityParameters(boolean preferFrameRateOverImageQuality) {
        return ERR_OK;
    }
}
