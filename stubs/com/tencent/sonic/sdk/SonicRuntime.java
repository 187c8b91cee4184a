// Stand-in for the Tencent VasSonic web page acceleration SDK (not served by any registry here): what the app provides to the engine (cookies, user agent, cache dir, threads, logging).
package com.tencent.sonic.sdk;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public abstract class SonicRuntime {
    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }

    public abstract void showToast(CharSequence text, int duration);

    public abstract String getCookie(String url);

    public abstract boolean setCookie(String url, List<String> cookies);

    public abstract String getUserAgent();

    public abstract String getCurrentUserAccount();

    public abstract void log(String tag, int level, String message);

    public abstract boolean isSonicUrl(String url);

    public abstract Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers);

    public abstract boolean isNetworkValid();

    public abstract void notifyError(SonicSessionClient client, String url, int errorCode);

    public abstract void postTaskToThread(Runnable task, long delayMillis);

    public abstract File getSonicCacheDir();

    public abstract String getHostDirectAddress(String host);
}
