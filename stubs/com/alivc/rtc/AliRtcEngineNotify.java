// Stand-in for the Alibaba RTC SDK (not served by any registry here): the other users' events; each does nothing unless overridden.
package com.alivc.rtc;

public abstract class AliRtcEngineNotify {
    public void onRemoteUserOnLineNotify(String uid, int elapsed) {
    }

    public void onRemoteUserOffLineNotify(String uid, AliRtcEngine.AliRtcUserOfflineReason reason) {
    }

    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }
}
