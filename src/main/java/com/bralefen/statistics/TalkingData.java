/*
 * Starts the TalkingData ad-tracking SDK with a fixed app id and the caller's channel, with
 * verbose logging off.
 */
package com.bralefen.statistics;

import android.content.Context;

import com.tendcloud.appcpa.TalkingDataAppCpa;

public class TalkingData {
    public static final String APPID = "YOUR_TALKINGDATA_APP_ID";

    public static void init(Context context, String channel) {
        // Logging is turned off before init so the SDK's own start-up runs quietly.
        TalkingDataAppCpa.setVerboseLogDisable();
        TalkingDataAppCpa.init(context, APPID, channel);
    }
}
