package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.util.Log;

/**
 * Debug log of the WebRTC co-host classes, tagged with the calling class.
 */
public class GPLog {
    public static void GPLOG(Class<?> cls, String msg) {
        Log.d(cls == null ? "GPLog" : cls.getSimpleName(), String.valueOf(msg));
    }
}
