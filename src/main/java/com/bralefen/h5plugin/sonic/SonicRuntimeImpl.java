/*
 * Supplies the Android side of the Sonic runtime: cookies through the platform CookieManager, user
 * agent and account from app utilities, logging, WebResourceResponse creation, background threads
 * and the cache folder. Several hooks are fixed: every URL counts as a Sonic URL, and the network
 * is always reported valid. Toasts and error notices do nothing, and no direct host address is
 * given.
 */
package com.bralefen.h5plugin.sonic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.bralefen.network.HttpUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtils;
import com.tencent.sonic.sdk.SonicRuntime;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public void showToast(CharSequence text, int duration) {
    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public String getUserAgent() {
        return HttpUtils.getUserAgent();
    }

    @Override
    public String getCurrentUserAccount() {
        return UserUtils.getUid();
    }

    @Override
    public void log(String tag, int level, String message) {
        // Only INFO and ERROR keep their level; every other level, including WARN, is logged at
        // debug.
        switch (level) {
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
            default:
                Log.d(tag, message);
                break;
        }
    }

    @Override
    public boolean isSonicUrl(String url) {
        return true;
    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data,
                                            Map<String, String> headers) {
        WebResourceResponse resourceResponse = new WebResourceResponse(mimeType, encoding, data);
        // setResponseHeaders exists only from API 21, so older devices get the response without
        // headers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resourceResponse.setResponseHeaders(headers);
        }
        return resourceResponse;
    }

    @Override
    public boolean isNetworkValid() {
        return true;
    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        // Returns false and sets nothing for an empty url or a null or empty list. Otherwise every
        // cookie string is set on the url and true is returned without checking each set.
        if (!TextUtils.isEmpty(url) && cookies != null && cookies.size()>0) {
            CookieManager cm = CookieManager.getInstance();
            for (String cookie: cookies) {
                cm.setCookie(url, cookie);
            }
            return true;
        }
        return false;
    }

    @Override
    public void postTaskToThread(final Runnable task, final long delayMillis) {
        // Starts the task after delayMillis on a new thread named SonicThread for each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A delay of zero or less runs the task at once on the new thread.
                if (delayMillis > 0) {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        // On interrupt the flag is restored and the task is skipped rather than
                        // run early.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                task.run();
            }
        }, "SonicThread").start();
    }

    @Override
    public File getSonicCacheDir() {
        // The folder is the app cache path plus sonic/. mkdir creates only this last level, so the
        // cache path must already exist for it to succeed.
        String dirPath = FileUtils.getAppCachePath() + "sonic" + "/";
        File folder = new File(dirPath.trim());
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }

    @Override
    public String getHostDirectAddress(String host) {
        return null;
    }
}
