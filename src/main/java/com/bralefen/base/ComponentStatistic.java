package com.bralefen.base;

import android.app.Activity;
import android.content.Intent;

import com.engine.logfile.HLog;

/** Writes to the log which screen each intent opened, and from what (action, data, extras). */
public class ComponentStatistic {

    private static final String TAG = "ComponentStatistic";

    public static void recordIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        HLog.log(TAG, activity.getClass().getName() + " action=" + intent.getAction() + " data=" + intent.getDataString()
                + " extras=" + (intent.getExtras() == null ? "" : intent.getExtras().keySet()));
    }
}
