// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): IM cloud service; answers through the callbacks passed in.
package com.tencent.imsdk;

import java.util.List;

public class TIMUserConfig {
    public void onConnected() {}
    public void onDisconnected(int a0, String a1) {}
    public void onForceOffline() {}
    public void onGroupTipsEvent(com.tencent.imsdk.TIMGroupTipsElem a0) {}
    public void onRefresh() {}
    public void onRefreshConversation(List<TIMConversation> a0) {}
    public void onUserSigExpired() {}
    public void onWifiNeedAuth(String a0) {}
    public static void setUserStatusListener(com.tencent.imsdk.TIMUserStatusListener a0) {}
    public void disableStorage() {}
    public void enableReadReceipt(boolean a0) {}
    public void setMessageReceiptListener(com.tencent.imsdk.ext.message.TIMMessageReceiptListener a0) {}
}
