/*
 * Fills a UserStatBean with identity, network, version and time data, then sends an ad-activation
 * GET request whose outcome is written back into that same bean. reportUserStat changes the bean
 * it is given in place, and the request listener later sets responseJson and requestResult on it,
 * so the caller's object is shared with the network callback. buildStatParams turns a filled bean
 * plus device and build details into a flat string map.
 */
package com.bralefen.user;

import android.os.Build;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.qihoo.sdk.report.QHStatAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserStatManager {

	public static String eventAdActive = "event_ad_active";

	/**
	 * 填充统计信息并发起广告激活上报请求，结果写回 stat
	 */
	public static void reportUserStat(final UserStatBean stat) {
        // Whole seconds since the epoch, because integer division drops the millisecond part:
        // 12345678 ms gives 12345.
        long time = System.currentTimeMillis() / 1000;
        double rand = Math.random();
        String nd = UserUtilsLite.getUid();
        // A stored uid shorter than two characters counts as absent. Null or "7" falls back to the
        // guest id from YoukeHelper, while "42" is kept; either result is trimmed.
        stat.userId = ((nd == null || nd.length() < 2) ?YoukeHelper.getYoukeId():nd).trim();
        stat.deviceId=Utils.getDeviceId();
        stat.network= HttpUtilsLite.getNetworkName(AppEnvLite.getAppContext());
        stat.version = AppEnvLite.getCachedVersionName();
        stat.rand = String.valueOf(rand);
        stat.time = String.valueOf(time);
        String aToken = UserUtils.getToken();
        // Records only whether a token is stored, as 1 or 0, never the token itself.
        if (!TextUtils.isEmpty(aToken)) {
            stat.hasToken = 1;
        } else {
            stat.hasToken = 0;
        }

        // The stat fields filled above are not attached to this request. It carries only the query
        // parameters added below, and the listener writes the outcome back into stat when the
        // request finishes.
        JsonRequest jsonRequest = new JsonRequest(HttpConstant.Other.adActiveUrl, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject object) {
                // A null body still counts as success, and responseJson then keeps whatever value
                // it had before.
                if (object != null) {
                    stat.responseJson = object.toString();
                }
                stat.requestResult = "success";
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject content) {
                // On failure the server's JSON content is preferred; without it, the HttpError's
                // string form is stored instead.
                if (content != null) {
                    stat.responseJson = content.toString();
                } else {
                    stat.responseJson = error.toString();
                }
                stat.requestResult = "failure";
            }
        });
        jsonRequest.addGetParameter("muid", Utils.getMuid());
        jsonRequest.addGetParameter("qdasM2", QHStatAgent.getM2(AppEnvLite.getAppContext()));
        jsonRequest.addGetParameter("ssaid", Utils.getAndroidId());
        jsonRequest.addGetParameter("imei2",Utils.getImei2());

        // The oaid key is added only for a non-empty value, so the query leaves it out rather than
        // sending it blank.
        String oaid = Utils.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            jsonRequest.addGetParameter("oaid", oaid);
        }

        jsonRequest.addGetParameter("from", stat.from);
        jsonRequest.addGetParameter("ua", Utils.getUserAgent(AppEnvLite.getAppContext()));
        jsonRequest.addGetParameter("huawei_trackid", AppEnvLite.getTrackId());
        // Nothing after this line reads the listener's results; requestResult and responseJson on
        // stat are set only from the listener.
        HttpClient.enqueue(jsonRequest);
	}

	/**
	 * Builds a key/value map from the bean's fields plus device, channel, network and build
	 * details read at call time. The bean must already be filled, as reportUserStat does, or those
	 * entries hold whatever the bean holds.
	 */
	private static Map<String, String> buildStatParams(UserStatBean stat) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", stat.userId);
		params.put("deviceid", stat.deviceId);
		params.put("network", stat.network);
		params.put("rand", stat.rand);
		params.put("time", stat.time);
		params.put("version", stat.version);
        params.put("response_json",stat.responseJson);
		params.put("is_has_token", String.valueOf(stat.hasToken));
		// String.valueOf turns a missing result into the text "null", so the key is always
		// present.
		params.put("is_request_Succ", String.valueOf(stat.requestResult));
		params.put("is_test_mode", ""+ PreferenceCacheManagerLite.isTestMode());
        params.put("adimei", Utils.getImei());
        params.put("adandroidid",Utils.getAndroidId());
        params.put("channel",AppEnvLite.getChannel());
        params.put("platform", "android");
        params.put("isNetAvailable", HttpUtilsLite.isNetworkAvailable(AppEnvLite.getAppContext()) + "");
        // Build values are URL-encoded as UTF-8 before they go into the map. If any encode call
        // throws, the entries after it in this block are skipped.
        try {
            params.put("device", URLEncoder.encode(Build.DEVICE, "utf-8"));
            params.put("devicebrand", URLEncoder.encode(Build.BRAND, "utf-8"));
            params.put("devicemanufacturer", URLEncoder.encode(Build.MANUFACTURER, "utf-8"));
            params.put("model", URLEncoder.encode(DeviceUtils.deviceModel, "utf-8"));
            params.put("androidversion", URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
            params.put("androidversioncode", URLEncoder.encode(Build.VERSION.SDK_INT + "", "utf-8"));
        } catch (Throwable e) {
        }
        params.put("adimei", Utils.getImei());
        params.put("adandroidid",Utils.getAndroidId());
        params.put("channel",AppEnvLite.getChannel());
        params.put("platform", "android");
        params.put("isNetAvailable", HttpUtilsLite.isNetworkAvailable(AppEnvLite.getAppContext()) + "");
        try {
            params.put("device", URLEncoder.encode(Build.DEVICE, "utf-8"));
            params.put("devicebrand", URLEncoder.encode(Build.BRAND, "utf-8"));
            params.put("devicemanufacturer", URLEncoder.encode(Build.MANUFACTURER, "utf-8"));
            params.put("model", URLEncoder.encode(DeviceUtils.deviceModel, "utf-8"));
            params.put("androidversion", URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
            params.put("androidversioncode", URLEncoder.encode(Build.VERSION.SDK_INT + "", "utf-8"));
        } catch (Throwable e) {
        }
        // Uses the same identifier set and oaid rule as the request in reportUserStat, so the map
        // mirrors those query parameters.
        params.put("muid", Utils.getMuid());
        params.put("qdasM2", QHStatAgent.getM2(AppEnvLite.getAppContext()));
        params.put("ssaid", Utils.getAndroidId());
        String oaid = Utils.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            params.put("oaid", oaid);
        }
        params.put("from", stat.from);
        params.put("ua", Utils.getUserAgent(AppEnvLite.getAppContext()));
        return params;
	}
}
