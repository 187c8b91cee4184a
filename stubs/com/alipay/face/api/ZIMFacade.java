// Stand-in for the Alipay ZIM face verification SDK (not served by any registry here): face verification is not available, so verify answers with a failure code.
package com.alipay.face.api;

import android.content.Context;

import java.util.Map;

public class ZIMFacade {

    /** Code answered by verify: face verification is not available on this build. */
    public static final int ZIM_RESPONSE_NOT_AVAILABLE = -1;

    public static void install(Context context) {
    }

    /** The device facts the SDK would collect; none are collected here. */
    public static String getMetaInfos(Context context) {
        return "{}";
    }

    public void verify(String certifyId, boolean useMsgBox, Map<String, String> extParams, ZIMCallback callback) {
        if (callback != null) {
            callback.response(new ZIMResponse(ZIM_RESPONSE_NOT_AVAILABLE, "face verification not available"));
        }
    }
}
