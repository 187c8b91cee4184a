/*
 * Keeps one guard id set by callers and adds it as a guard_id GET parameter to requests whenever
 * it is not empty.
 */
package com.bralefen.user;

import android.text.TextUtils;

import com.bralefen.network.HttpRequest;

public class AudienceParameterInjector {
    
    private static String guardId;

    public static void setGuardId(String... params) {
        if (params == null) {
            return;
        }
        // Only the first argument is kept.
        guardId = params[0];
    }

    static void addGuardParameter(HttpRequest<?> httpRequest) {
        if (httpRequest == null) {
            return;
        }

        if (!TextUtils.isEmpty(guardId)) {
            httpRequest.addGetParameter("guard_id", guardId);
        }
    }
}
