// Stand-in for the vivo push SDK (not served by any registry here): push cloud service; registers nothing.
package com.vivo.push.sdk;

import android.content.Context;

public abstract class OpenClientPushMessageReceiver extends android.content.BroadcastReceiver {
    public void onNotificationMessageClicked(Context a0, com.vivo.push.model.UPSNotificationMessage a1) {}
    public void onReceiveRegId(Context a0, String a1) {}
}
