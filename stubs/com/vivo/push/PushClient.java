// Stand-in for the vivo push SDK (not served by any registry here): there is no vivo push service on this device: it is not supported, turning push on answers a failed state and no registration id is given.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    /** State for a request that went through. */
    private static final int STATE_OK = 0;
    /** State for a request the missing push service could not carry out. */
    private static final int STATE_NOT_SUPPORTED = 101;
    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }

    /** Push is off already. */
    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_OK);
        }
    }

    /** The registration id: none, as nothing registered. */
    public String getRegId() {
        return null;
    }
}
