package com.qihoo.pushsdk.cx;

import android.content.Context;

import com.qihoo.manufacturer.PushIntentService;

/**
 * Stand-in of the maker's push SDK's client. The push server can't be reached from here, so start()
 * connects nowhere and the alias calls are only remembered; the registered service gets no events.
 */
public class PushClientAgent {
    private static final PushClientAgent sInstance = new PushClientAgent();
    private Class<? extends PushIntentService> mServiceClass;
    private String mAlias;

    public static PushClientAgent getInstance() {
        return sInstance;
    }

    public void registerPushIntentService(Class<? extends PushIntentService> serviceClass) {
        mServiceClass = serviceClass;
    }

    public void start(Context context) {
    }

    public void setAlias(Context context, String alias) {
        mAlias = alias;
    }

    public void unsetAlias(Context context) {
        mAlias = null;
    }
}
