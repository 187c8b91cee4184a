// Stand-in for the Zhima (Sesame) identity certification SDK (not served by any registry here): certification is not available here; a started certification finishes at once, not passed, through the listener.
package com.zmxy;

import android.app.Activity;

import java.util.Map;

public class ZMCertification {
    private static final int ERROR_NOT_AVAILABLE = -1;
    private static final ZMCertification INSTANCE = new ZMCertification();

    private ZMCertificationListener listener;

    public static ZMCertification getInstance() {
        return INSTANCE;
    }

    public void setZMCertificationListener(ZMCertificationListener listener) {
        this.listener = listener;
    }

    public void startCertification(Activity activity, String bizNo, String merchantId, Map<String, Object> extParams) {
        if (listener != null) {
            listener.onFinish(false, false, ERROR_NOT_AVAILABLE);
        }
    }
}
