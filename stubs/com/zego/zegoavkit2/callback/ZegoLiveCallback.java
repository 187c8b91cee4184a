// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;

import java.util.HashMap;

/** Room, publish and play events of a ZegoAVKit. */
public interface ZegoLiveCallback {
    void onLoginChannel(String channelName, int errorCode);
    void onPublishSucc(String streamId, HashMap<String, Object> info);
    void onPublishStop(int publishState, String streamId);
    void onPlaySucc(String streamId, String channelName);
    void onPlayStop(int stateCode, String streamId, String channelName);
    void onVideoSizeChanged(String streamId, int width, int height);
    void onMixStreamConfigUpdate(int stateCode, String mixStreamId, HashMap<String, Object> info);
    void onPlayQualityUpdate(String streamId, ZegoPlayStreamQuality quality);
    void onPublishQualityUpdate(String streamId, ZegoPublishStreamQuality quality);
    void onTakeLocalViewSnapshot(Bitmap bitmap);
    void onTakeRemoteViewSnapshot(Bitmap bitmap, int index);
    void onCaptureVideoSize(int width, int height);
    void onCaptureVideoFirstFrame();
    void onLogWillOverwrite();
    void onRemoteCameraStatusUpdate(String streamId, int status, int reason);
    void onRemoteMicStatusUpdate(String streamId, int status, int reason);
    void onRecvRemoteAudioFirstFrame(String streamId);
    void onRecvRemoteVideoFirstFrame(String streamId);
    void onRenderRemoteVideoFirstFrame(String streamId);
}
