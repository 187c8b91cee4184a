package com.bralefen.advertmanager;

import android.text.TextUtils;

import com.bralefen.env.AppEnv;
import com.bralefen.statistics.EventAgentWrapper;

/**
 * Reports the exposures and clicks of ad cards, each with the ad parameter that the server gave
 * the card, through the app's statistics events.
 */
public class AdReportManager {

    public static final String TYPE_EXPOSE = "expose";
    public static final String TYPE_CLICK = "click";
    public static final String ACTION_CLICK = TYPE_CLICK;

    private static final AdReportManager instance = new AdReportManager();

    public static AdReportManager getInstance() {
        return instance;
    }

    /**
     * uid is null for guests and is then left out of the event.
     */
    public void report(String type, int position, String uid, String adParam) {
        EventAgentWrapper.EasyMap params = new EventAgentWrapper.EasyMap("type", type)
                .with("position", String.valueOf(position))
                .with("ad_param", adParam);
        if (!TextUtils.isEmpty(uid)) {
            params.with("uid", uid);
        }
        EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_ad_report", params);
    }

    public void reportExposure(String pageName, int position, String uid, String adParam) {
        EventAgentWrapper.EasyMap params = new EventAgentWrapper.EasyMap("type", TYPE_EXPOSE)
                .with("page", pageName)
                .with("position", String.valueOf(position))
                .with("ad_param", adParam);
        if (!TextUtils.isEmpty(uid)) {
            params.with("uid", uid);
        }
        EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_ad_report", params);
    }
}
