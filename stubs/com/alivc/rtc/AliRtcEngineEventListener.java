// Stand-in for the Alibaba RTC SDK (not served by any registry here): the engine's own events; each does nothing unless overridden.
package com.alivc.rtc;

public abstract class AliRtcEngineEventListener {
    public void onJoinChannelResult(int result, String channel, int elapsed) {
    }

    public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) {
    }

    public void onOccurError(int errCode, String msg) {
    }

    public void onConnectionLost() {
    }

    public void onUpdateRoleNotify(AliRtcEngine.AliRTCSdkClientRole oldRole, AliRtcEngine.AliRTCSdkClientRole newRole) {
    }
}
