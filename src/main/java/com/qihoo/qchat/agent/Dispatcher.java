/*
 * Fetches dispatcher data over plain HTTP for the agent's current user. getData checks its
 * arguments, builds a GET URL from the debug or release host, the fixed path and a formatted query
 * string, then sends it asynchronously through a new OkHttpClient. A reply counts as success only
 * with a successful HTTP status and a JSON errno of 0, and its data object then goes to onSuccess.
 * Other outcomes reach the callback's onError with code -1 through onFailure. Callbacks run on
 * OkHttp's threads, not the caller's.
 */
package com.qihoo.qchat.agent;

import android.text.TextUtils;

import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

class Dispatcher {
    private final String TAG = "Dispatcher";

    private static final String PATH = "dispatcher";
    private static final String PARAMETERS_FORMAT = "appid=%d&uid=%s&devid=%s&retry=%d";
    private static final String HOST_RELEASE = "chat-router.example";
    private static final String HOST_DEBUG = "203.0.113.22";

    /**
     * Timeouts in seconds for each new client: 10 for read and write, 30 for connect.
     */
    private int READ_TIMEOUT = 10;
    private int WRITE_TIMEOUT = 10;
    private int CONNECT_TIMEOUT = 30;

    public void getData(final boolean isRetry, final int appId, final String deviceId,
                        final DispatcherDataCallback callback) {
        // A non-positive appId or an empty device id fails synchronously with -1 before any client
        // is built.
        if (appId <= 0 || TextUtils.isEmpty(deviceId)) {
            if (callback != null) {
                callback.onError(-1, "config args is invalid");
            }
            return;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).build();
        // isRetry enters the query as the int from bool2int.
        String url = "http://" + getHost() + "/" + PATH
                + "?"
                + genUrl(appId, deviceId, CommonUtils.bool2int(isRetry));
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null) {
                    // A null exception is reported as the text "null".
                    callback.onError(-1, (e == null ? "null" : e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    String content = response.body().string();
                    JSONObject json = null;
                    boolean success = false;
                    try {
                        Logger.i(TAG, TAG + " onResponse : " + content);
                        json = new JSONObject(content);
                        // optInt returns 0 for a missing errno, so a JSON object without errno
                        // counts as success.
                        int errno = json.optInt("errno");
                        if (errno == 0) {
                            success = true;
                        } else {
                            String errmsg = json.optString("errmsg");
                            // Service errors go through onFailure so they share code -1; parse
                            // exceptions are replaced by a fixed message.
                            onFailure(call, new IOException(errmsg));
                        }

                    } catch (Throwable e) {
                        onFailure(call, new IOException("response parse json exception"));
                    }
                    if (success) {
                        // optJSONObject yields null when data is absent or not an object, and that
                        // null is passed on.
                        callback.onSuccess(json.optJSONObject("data"));
                    }

                } else {
                    // Unsuccessful responses are closed before the error is reported.
                    response.close();
                    onFailure(call, new IOException(
                            "response code not in 200 and 300"));
                }
            }
        });
    }

    private String genUrl(int appId, String deviceId, int isRetry) {
        // Locale.US keeps the number formatting fixed; the user id is read from the agent
        // singleton at request time, not passed in.
        return String.format(Locale.US, PARAMETERS_FORMAT, appId, QChatAgent.getInstance().getUserId(),
                deviceId, isRetry);
    }

    private String getHost() {
        // Chosen on each call from GlobalConfig.isDebug.
        return GlobalConfig.isDebug ? HOST_DEBUG : HOST_RELEASE;
    }
}
