// Stand-in for the QQ connect SDK (Tencent tauth; not served by any registry here): QQ sign-in and sharing are not available here; each request answers an error through its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static final int ERROR_NOT_AVAILABLE = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        notAvailable(listener, "QQ sign-in not available");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener, "QQ sharing not available");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener, "Qzone sharing not available");
    }

    /** Hands a QQ screen's result to the listener; no QQ screen is ever opened here, so there is none. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void notAvailable(IUiListener listener, String message) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_AVAILABLE, message, "app id " + appId));
        }
    }
}
