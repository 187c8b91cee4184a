// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;

import java.nio.ByteBuffer;
import java.util.HashMap;

/** What ZegoAVKitJNI forwards the native library's events to. */
public interface ZegoLiveCallback_jni {
    void onRemoteCameraStatusUpdate(String streamID, int status, int reason);
    void onRemoteMicStatusUpdate(String streamID, int status, int reason);
    void onRecvRemoteAudioFirstFrame(String streamID);
    void onRecvRemoteVideoFirstFrame(String streamID);
    void onRenderRemoteVideoFirstFrame(String streamID);
    void onVideoSizeChanged(String streamID, int width, int height);
    int dequeueInputBuffer(int filterIndex, int width, int height);
    ByteBuffer getInputBuffer(int filterIndex);
    void queueInputBuffer(int filterIndex, int bufferID, int width, int height, int timestamp);
    void onTakeRemoteViewSnapshot(Bitmap bitmap, int index);
    void onLoginChannel(String roomID, int errorCode);
    void onTakeLocalViewSnapshot(Bitmap bitmap, int channelIndex);
    void onPublishSucc(String streamID, HashMap<String, Object> info, int channelIndex);
    void onPublishStop(int errorCode, String streamID, int channelIndex);
    void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> info);
    void onPlaySucc(String streamID, String info);
    void onPlayStop(int errorCode, String streamID, String info);
    void onCaptureVideoSizeChanged(int width, int height, int channelIndex);
    void onCaptureVideoFirstFrame(int channelIndex);
    void onPreviewVideoFirstFrame(int channelIndex);
    void onUpdatePublishTargetState(int errorCode, String rtmpUrl, int channelIndex);
    void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality);
    void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality, int channelIndex);
    void onAudioRecordCallback(byte[] data, int dataLen, int sampleRate, int channelCount, int bitDepth);
    void onLiveEvent(int eventID, HashMap<String, String> info);
    void onDeviceError(String deviceName, int errorID);
    void onAVEngineStart();
    void onAVEngineStop();
    ZegoAudioFrame onAudioPostp(ZegoAudioFrame audioFrame, String param);
    ZegoAudioFrame onAudioPrepNew(ZegoAudioFrame audioFrame);
    void onLogWillOverwrite();
    void onAudioRouteChange(int deviceNumber);
    void onNetTypeChange(int netType);
    void onVideoEncoderError(int errorCode, int channelIndex, int streamType);
    void onVideoDecoderError(int errorCode, int streamType, String streamID);
}
