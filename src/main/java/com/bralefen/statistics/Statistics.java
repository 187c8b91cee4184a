/*
 * Sets up two analytics SDKs from one Context: the LD SDK is configured and started first, then
 * QHStatAgent gets its app key, is started, and receives the channel. When isBind is true, safe
 * mode is turned on for both before either starts. closeSafeMode, setTag and setChannel are thin
 * static wrappers over the QH SDK calls.
 */
package com.bralefen.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.ld.sdk.LDConfig;
import com.qihoo360.ld.sdk.LDSdk;

public class Statistics {
    //主页面abtest
    public static String MAIN_PAGE_ABTEST = "main_page_abtest";

    public static void init(Context context, String channel, boolean isBind) {
        LDConfig config = new LDConfig();
        config.setAppkey("YOUR_QIHOO_APP_KEY");
        // Safe mode goes on the config before LDSdk.init reads it, so setting it after init would
        // not reach this start-up.
        if (isBind){
            config.enableSafeMode();
            QHConfig.setDefaultSafeModel(context,true);
        }
        LDSdk.init(context,config);

        // The QH default safe model is set again here, before its app key and agent init, so the
        // agent starts in safe mode whenever isBind is true.
        if (isBind)
            QHConfig.setDefaultSafeModel(context, true);
        QHConfig.setAppkey(context, "YOUR_QIHOO_APP_KEY");
        QHStatAgent.init(context);
        QHStatAgent.onError(context);
        QHStatAgent.openActivityDurationTrack(context, false);
        setChannel(context, channel);
    }

    public static void closeSafeMode(Context context) {
        QHConfig.setSafeModel(context,false);
    }

    public static void setTag(Context context, String tag) {
        QHStatAgent.setTags(context, tag);
    }

    public static void setChannel(Context context, String channel) {
        // A null or empty channel skips the call entirely, so init with no channel never passes an
        // empty value to the agent.
        if (!TextUtils.isEmpty(channel))
            QHStatAgent.setChannel(context, channel);
    }
}
