// Stand-in for the JVerification one-key login SDK (not served by any registry here): the carrier verification service is not available, so init, preLogin and loginAuth answer with a failure code.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {

    /** Code answered by every call: the verification service is not available on this build. */
    public static final int CODE_NOT_AVAILABLE = -1;
    private static final String NOT_AVAILABLE = "verification service not available";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(CODE_NOT_AVAILABLE, NOT_AVAILABLE);
        }
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NOT_AVAILABLE, NOT_AVAILABLE, null, null);
        }
    }

    public static void loginAuth(Context context, int timeout, VerifyListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NOT_AVAILABLE, null, null);
        }
    }
}
