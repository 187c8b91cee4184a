/*
 * Fetches server settings for a fixed list of modules and caches each returned key-value pair as a
 * string preference under a shared prefix. requestConfig joins the module names into a query
 * parameter and enqueues the request. On success, handleResponse parses the data string as a JSON
 * object and saves every non-empty key. getConfig reads the cache, so it returns whatever the last
 * successful response stored, and failed requests leave the stored values unchanged.
 */
package com.pelmevio.configmulti;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LogUtils;
import com.lidroid.xutils.BaseBean;

import java.util.Iterator;

import org.json.JSONObject;

public class ConfigMultiManager {
    /**
     * Prefixing keeps these entries apart from other preferences, e.g. guest_mode is stored as
     * key_configmulti_guest_mode.
     */
    private static final String KEY_PREFIX = "key_configmulti_";
    public static final String GUEST_MODE = "guest_mode";
    /**
     * The module names sent to the server; each becomes part of the comma-joined module parameter.
     */
    private static String[] modules = {GUEST_MODE};

    public static void requestConfig() {
        ModelRequest request = new ModelRequest<BaseBean>(0,
                HttpConstant.Other.configMultiUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                handleResponse(baseBean);
            }

            public void handleResponse(BaseBean response) {
                // A missing response or data leaves every saved value as it was.
                if (response == null || response.data == null) {
                    return;
                }

                // A data string that is not a JSON object, or any error mid-loop, is only logged;
                // keys saved before the error stay saved.
                try {
                    JSONObject data = new JSONObject(response.data);
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Every value is kept as a string, so nested objects or numbers are stored
                        // in their text form.
                        String value = data.optString(key);
                        if (!TextUtils.isEmpty(key)) {
                            saveConfig(key, value);
                        }
                    }
                } catch (Exception e) {
                    HLog.log("ConfigMultiManager", "requestConfigMulti:"+LogUtils.getStackTraceString(e));
                }
            }
        });
        // Joins the names with commas and no trailing comma, e.g. {"guest_mode"} gives guest_mode
        // and {"a", "b"} gives a,b.
        String moduleStr = "";
        if (modules != null && modules.length > 0) {
            for (int i =0; i < modules.length; i++) {
                if (i == modules.length-1) {
                    moduleStr += modules[i];
                } else {
                    moduleStr += modules[i] + ",";
                }
            }
        }
        HLog.log("ConfigMultiManager", "requestParams:"+moduleStr);
        request.addGetParameter("module", moduleStr);
        request.addGetParameter("expect_platform", "android");
        request.addGetParameter("version", AppEnvLite.getCachedVersionName());
        // The request completes later, so values saved by this call are not yet readable through
        // getConfig when it returns.
        HttpClient.enqueue(request);
    }

    private static void saveConfig(String key, String value) {
        PreferenceManager.putString(KEY_PREFIX + key, value);
    }

    /**
     * Keys are given without the prefix, the same ones the server returned.
     */
    public static String getConfig(String key) {
        return PreferenceManager.getString(KEY_PREFIX + key);
    }
}
