/*
 * Static helpers for an in-app debug panel. They read a stored on/off flag for watches monitoring,
 * open a debug web page for a stream identifier, and copy text to the clipboard with a toast. They
 * also send a one-shot GET report of stored beauty settings and device make and model, and wrap
 * text in HTML font tags for coloured display. The monitor flag is the only static state the
 * methods read, and it reads false until loadWatchesMonitorSwitch has run.
 */
package com.bralefen.detail.debuginfo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.net.URLEncoder;

public class DebugInfoManager {
    private static String tag = "DebugInfoManager";
    private static DebugInfoManager instance;
    private static boolean watchesMonitorEnabled;
    private HttpTask httpTask;

    /**
     * Creates the single instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static DebugInfoManager getInstance(){
        if(instance == null){
            instance = new DebugInfoManager();
        }
        return instance;
    }

    /**
     * Only a stored value of exactly 1 turns the flag on; a missing key falls back to 0, which
     * leaves it off.
     */
    public static void loadWatchesMonitorSwitch() {
        int is_on = PreferenceManager.getInt("key_watches_monitor_switch_new", 0);
        watchesMonitorEnabled = (is_on == 1);
    }

    /**
     * Returns the value cached by the last loadWatchesMonitorSwitch call, or false if it has never
     * run.
     */
    public static boolean isWatchesMonitorEnabled() {
        return watchesMonitorEnabled;
    }

    /**
     * sn is appended unchanged after the query key. FLAG_ACTIVITY_NEW_TASK is required because the
     * activity is started from the application context rather than from an Activity.
     */
    public static void openLink(String sn) {
        String linkTemplate = "http://debug.live.example/apiv1/s?s=";
        String url = linkTemplate + sn;
        Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    /**
     * Empty or null txt copies nothing and shows the failure toast. Otherwise the clip is labelled
     * with a localized string, and a non-empty msg replaces the default success toast.
     */
    public static void copyToClipboard(String txt,String msg) {
        if (!TextUtils.isEmpty(txt)) {
            ClipboardManager cmb = (ClipboardManager) AppEnvLite.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(StringUtilsLite.getString(R.string.user_copyed_content), txt));
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(AppEnvLite.getContext(), R.string.TKN_copy_msg_success);
            } else {
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
            }
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.TKN_copy_msg_failed);
        }
    }

    /**
     * Builds a GET URL of u=uid and l=relatedId, followed by four pairs k1..k4 whose values are
     * UTF-8 URL-encoded: two beauty-setting texts, a fixed frame-rate text and a make/model text.
     * The listener ignores both outcomes, so nothing reports back. Any exception while building or
     * sending is printed and swallowed.
     */
    public static void reportDebugInfo(String uid, String relatedId) {
        try {
            // Each setting reads as 0.0 when it has never been saved.
            float shoulian = PreferenceManager.getFloat("save_shoulian_key", 0.0F);
            float dayan = PreferenceManager.getFloat("save_dayan_key", 0.0F);
            float nenfu = PreferenceManager.getFloat("save_nenfu_key", 0.0F);
            float meibai = PreferenceManager.getFloat("save_beauty_key", 0.0F);
            HttpListener<String> httpListener = new HttpListener<String>() {
                @Override
                public void onFailure(HttpError error) {
                }

                @Override
                public void onResponse(String response) {
                }
            };
            //url
            String apiUrl = "http://debug.live.example/apiv1/rn?u=";

            //pass parameters
            String whiteInfo = "美白:" + meibai + " 嫩肤:" + nenfu;
            String shapeInfo = "瘦脸:" + shoulian + " 大眼:" + dayan;
            String fps = "N/A";
            String platform = "";
            // If reading the manufacturer throws, platform stays empty and the equipment text is
            // just the label, a comma and the model.
            try {
                platform = android.os.Build.MANUFACTURER;
            } catch (Exception e) {
            }
            String model = "型号:" + android.os.Build.MODEL;
            String equipment = "厂商:" + platform + "," + model;
            // uid and relatedId are inserted unencoded. For example, uid "42" and relatedId "7"
            // give "...u=42&l=7&k1=w&v1=...".
            String params = uid + "&l=" + relatedId + "&k1=w&v1=" + URLEncoder.encode(whiteInfo, "UTF-8") + "&k2=s&v2=" + URLEncoder.encode(shapeInfo, "UTF-8") + "&k3=f&v3=" + URLEncoder.encode(fps, "UTF-8") + "&k4=e&v4=" + URLEncoder.encode(equipment, "UTF-8");

            // Passes method code 0, the same code DebugLookView uses for its request built with
            // GET parameters.
            StringRequest request = new StringRequest(0, apiUrl + params, httpListener);

            HttpClient.send(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an HTML fragment meant for Html.fromHtml, as DebugLookView uses it; text is inserted
     * as is.
     */
    public static String wrapWhiteFont(String text){
        return "<font color='#FFFFFF'>" + text + "</font>";
    }

    public static String wrapYellowFont(String text){
        return "<font color='#d4db55'>" + text + "</font>";
    }
}
