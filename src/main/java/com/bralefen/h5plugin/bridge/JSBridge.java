/*
 * Dispatches calls from an H5 page to native code. handleJSCall parses a JSON message into a
 * method name, a callback id and params. JSCall first checks the registered handlers, then falls
 * back to reflection on this class's own (String, JSONObject) methods. Results go back through
 * callBackJS to the registered IJSCallback, wrapped by JSBridgeUtil.buildResult with a code, where
 * 0 means success, and a message. Stored values are keyed with the bridge name as a prefix, so
 * bridges with different names keep separate values.
 */
package com.bralefen.h5plugin.bridge;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.NetworkDetector;
import com.prinono.zego.uitl.PlayViewUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * core part of web runtime for any bridge with h5
 */
public class JSBridge {

    private static final String TAG = "JSBridge";
    private static final int LOGCAT_LOG = 0;
    private static final int FILE_LOG = 1;
    /**
     * Null until registerCallback is called and again after destroy; while it is null, callBackJS
     * drops every result.
     */
    private IJSCallback mCallback;

    private Context mContext;
    /**
     * Used as the prefix of preference keys and inside log tags.
     */
    private String mBridgeName;

    /**
     * JS Methods REGISTRATION
     */
    private HashMap<String, IJSBridgeMethod> mMethodMap;

    public JSBridge(Context context, String bridgeName) {
        this.mContext = context;
        this.mBridgeName = bridgeName;
    }

    public void registerCallback(IJSCallback callback) {
        this.mCallback = callback;
    }

    /**
     * The map is created on first registration. Registering a name again replaces the earlier
     * handler, and a registered name takes precedence over a built-in method of the same name.
     */
    public void registerMethod(final String method, IJSBridgeMethod nativeMethod) {
        if (mMethodMap == null) {
            mMethodMap = new HashMap<>();
        }
        mMethodMap.put(method, nativeMethod);
    }

    public void unregisterMethod(final String method) {
        if (mMethodMap != null && mMethodMap.containsKey(method)) {
            mMethodMap.remove(method);
        }
    }
    private void unregisterAllMethods() {
        if (mMethodMap != null) {
            mMethodMap.clear();
        }
    }

    /**
     * After this, replies that arrive later, such as network responses from callSecureAPI, are
     * dropped because mCallback is null.
     */
    public void destroy() {
        unregisterAllMethods();
        mCallback = null;
    }

    /**
     * @param data {method: string, callback: string, params: object}
     */
    public void handleJSCall(String data) {

        LivingLog.log(TAG, "js message==" + data);

        try {
            // Malformed JSON is only logged, and the page receives no reply. A missing method or
            // callback becomes an empty string, and missing params become null, so every built-in
            // method has to cope with null params.
            JSONObject jsonData = new JSONObject(data);
            String method = jsonData.optString("method");
            String callback = jsonData.optString("callback");
            JSONObject params = jsonData.optJSONObject("params");
            JSCall(method, callback, params);
        } catch (JSONException e) {
            e.printStackTrace();
            LivingLog.log(TAG, "handleJSCall json error");
        }
    }

    public void JSCall(String method, String callback, JSONObject params) throws JSONException {
        // if it's a customized method
        if (mMethodMap != null && mMethodMap.containsKey(method)) {
            mMethodMap.get(method).onCall(method, callback, params);
        } else {
            // execute default methods
            try {
                // Any method declared in JSBridge with exactly (String, JSONObject) parameters can
                // be reached by name. For example,
                // {"method":"getValue","callback":"cb1","params":{"key":"k"}} runs getValue("cb1",
                // {"key":"k"}).
                Method localMethod = JSBridge.class.getDeclaredMethod(method, String.class, JSONObject.class);
                try {
                    // An exception thrown inside the invoked method arrives wrapped as
                    // InvocationTargetException and is only logged; no error result is sent back.
                    localMethod.invoke(this, callback, params);
                } catch (IllegalAccessException e) {
                    LivingLog.log(TAG, "JSCall local method: IllegalAccessException");
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    LivingLog.log(TAG, "JSCall local method: InvocationTargetException");
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                // An unknown method name is logged and otherwise ignored, so the page's callback
                // never fires.
                LivingLog.log(TAG, "JSCall local method: NoSuchMethodException:" + method);
                e.printStackTrace();
            }
        }
    }

    public void callBackJS(String callback, JSONObject result) {
        if (mCallback != null) {
            mCallback.callbackJS(callback, result);
        }
    }

    /**
     * ***************************
     * Default JS Methods start*
     * ***************************
     */
    private void stubMethod(String callback, JSONObject params) {
        // Logs the call and never replies.
        LivingLog.log(TAG, "GNM673-- stubMethod: callback=" + callback + "\nparams=" + params.toString());
    }

    private void getScreenSize(String callback, JSONObject params) {
        LivingLog.e(TAG, "JSGetScreenSize");
        try {
            JSONObject jsonParams = new JSONObject();
            // Reports raw pixel sizes alongside the same sizes converted to dp.
            jsonParams.put("screenwidth_px", PlayViewUtil.getScreenWidth()); // pixel of screen width (px)
            jsonParams.put("screenheight_px", PlayViewUtil.getScreenHeight()); // pixel of screen height (px)
            jsonParams.put("screenwidth", PlayViewUtil.px2dp(PlayViewUtil.getScreenWidth()));
            jsonParams.put("screenheight", PlayViewUtil.px2dp(PlayViewUtil.getScreenHeight()));

            callBackJS(callback, JSBridgeUtil.buildResult(0, "", jsonParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For a bridge named "live" and the key "theme", this gives "live_theme".
     */
    private String genJSKey(final String key) {
        return mBridgeName + "_" + key;
    }

    /**
     * Never replies. A missing key or value throws JSONException, which is only logged, and an
     * empty key is ignored.
     */
    private void setValue(String callback, JSONObject params) {

        if (params != null) {
            try {
                String key = params.getString("key");
                String value = params.getString("value");
                if (!TextUtils.isEmpty(key)) {
                    PreferenceManager.setStringValue(genJSKey(key), value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getValue(String callback, JSONObject params) {
        // Without a callback the value would have nowhere to go, so nothing is read.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        if (params != null) {
            try {
                String key = params.getString("key");
                if (!TextUtils.isEmpty(key)) {
                    String value = PreferenceManager.getStringValue(genJSKey(key));
                    JSONObject result = new JSONObject();
                    if (value != null) {
                        result.put("key", key);
                        result.put("value", value);
                        callBackJS(callback, JSBridgeUtil.buildResult(0, "", result));
                    } else {
                        result.put("key", key);
                        callBackJS(callback, JSBridgeUtil.buildResult(90001, "value not found", result));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showToast(String callback, JSONObject params) {
        if (params != null) {
            try {
                String msg = params.getString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    // A missing or zero duration uses showToastText; any other number uses
                    // showToast with true, and the number itself is not passed on.
                    final int duration = params.optInt("duration", 0);
                    if (duration == 0) {
                        ToastUtils.showToastText(mContext, msg);
                    } else {
                        ToastUtils.showToast(mContext, msg, true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void log(String callback, JSONObject params) {
        if (params != null) {
            try {
                String logMsg = params.getString("logmsg");
                if (!TextUtils.isEmpty(logMsg)) {
                    // Type 1 writes to the HLog file. Any other value goes to logcat under a tag
                    // such as "JSBridgelive_H5" for a bridge named "live".
                    int logType = params.optInt("type", LOGCAT_LOG);
                    if (logType == FILE_LOG) {
                        HLog.a(TAG, mBridgeName + "-LOG: " + logMsg);
                    } else {
                        // default LOGCAT_LOG
                        LivingLog.e(TAG + mBridgeName + "_H5", logMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getDevInfo(String callback, JSONObject params) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", Utils.getDeviceId()); // device id
            jsonObject.put("net", NetworkDetector.getNetworkType(BaseApplication.getContext())); // net status
            jsonObject.put("bralefenVersion", AppEnv.getVersionName()); // client version
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sits outside the try, so if a put fails, the page still receives code 0 with whatever
        // fields were already added.
        callBackJS(callback, JSBridgeUtil.buildResult(0, "", jsonObject));
    }

    private void vibrate(String callback, JSONObject params) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (params != null) {
                // Vibrator.vibrate takes milliseconds, so the default is one second.
                vibrator.vibrate(params.optLong("duration", 1000));
            } else {
                vibrator.vibrate(1000);
            }
        }
    }

    private void checkUpdate(String callback, JSONObject params) {
    }

    private void callSecureAPI(final String callback, JSONObject params) {
        // Both a callback and params are required; otherwise nothing is sent and there is no
        // reply.
        if (!TextUtils.isEmpty(callback) && params != null) {
            try {
                // A missing apiurl, or a postParams value that cannot be read as a string, ends in
                // code 91001, "invalid params".
                String apiurl = params.getString("apiurl");
                JSONObject postParams = params.optJSONObject("postParams");
                HashMap<String, String> postParamMap = new HashMap<String, String>();
                if (postParams != null) {
                    Iterator<String> iterator = postParams.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        postParamMap.put(key, postParams.getString(key));
                    }
                }
                SecurityPostJsonRequest postJsonRequest = new SecurityPostJsonRequest(apiurl, new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success and failure share the same callback and are told apart by the
                        // code: 0 here, or the errno from the failure.
                        callBackJS(callback, JSBridgeUtil.buildResult(0, "", response));
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                        callBackJS(callback, JSBridgeUtil.buildResult(errno, errmsg, data));
                    }
                });
                postJsonRequest.setPostParameters(postParamMap);
                // The request is asynchronous, so its reply can arrive after destroy, in which
                // case it is dropped.
                HttpClient.addRequest(postJsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
                callBackJS(callback, JSBridgeUtil.buildResult(91001, "invalid params", null));
            }
        }
    }
}
