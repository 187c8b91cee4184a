package com.qihoo.alliance;

import android.content.Intent;

/**
 * Stand-in of the maker's app-alliance SDK, which wakes partner apps (its service is not rebuilt
 * here). No partner app wakes this one, so no intent is an alliance wake-up: processIntent gives
 * null.
 */
public class QihooAllianceApi {
    public static Object processIntent(Intent intent) {
        return null;
    }
}
