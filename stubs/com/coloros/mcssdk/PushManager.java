// Stand-in for the OPPO push SDK (not served by any registry here): no OPPO push service is present, so push is not supported and register answers with a failure code.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {

    /** Code answered by register: the OPPO push service is not available. */
    public static final int CODE_NOT_AVAILABLE = -1;

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        if (callback != null) {
            callback.onRegister(CODE_NOT_AVAILABLE, "OPPO push service not available");
        }
    }
}
