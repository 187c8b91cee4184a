package com.qihoo.manufacturer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in of the maker's push SDK's service base: the app's push service extends it and gets the
 * push connection's events. No push server is reachable here, so none arrive unless a test sends
 * them.
 */
public abstract class PushIntentService extends Service {

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onSetAlias(PushMessageModel pushMessageModel);

    public abstract void onReceivePassThroughMessage(PushMessageModel pushMessageModel);

    public abstract void onNotificationMessageArrived(PushMessageModel pushMessageModel);

    public abstract void onNotificationMessageClicked(PushMessageModel pushMessageModel);

    public abstract void onToken(PushMessageModel pushMessageModel);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
