/*
 * Exposes methods to page JavaScript that fetch Sonic diff data from a SonicSessionClientImpl and
 * push it back into the same WebView. requestDiffData and sendDiffData ask the session client for
 * the data. They then load a javascript: URL that calls the named page function with the data
 * escaped into a single-quoted string literal. The WebView call is moved to the main thread when
 * the callback arrives on another thread.
 */
package com.bralefen.h5plugin.sonic;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.tencent.sonic.sdk.SonicDiffDataCallback;

public class SonicJavaScriptInterface {

    private final SonicSessionClientImpl sessionClient;

    public SonicJavaScriptInterface(SonicSessionClientImpl sessionClient) {
        this.sessionClient = sessionClient;
    }

    @JavascriptInterface
    public String getDefaultData() {
        return "";
    }

    @JavascriptInterface
    public void requestDiffData() {
        sendDiffData("getDiffDataCallback");
    }

    @JavascriptInterface
    public void sendDiffData(final String callbackName) {
        // With no session client the request is dropped and the page callback never fires.
        if (sessionClient != null) {
            sessionClient.getDiffData(new SonicDiffDataCallback() {
                @Override
                public void callback(final String data) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            String script = "javascript:" + callbackName + "('" + escapeJsString(data) + "')";
                            sessionClient.getWebView().loadUrl(script);
                        }
                    };
                    // WebView methods must be called on the main thread, so the load runs inline
                    // there and is posted to the main looper otherwise.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        runnable.run();
                    } else {
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }
                }
            });
        }
    }

    private static String escapeJsString(final String value) {
        if (value == null) {
            return "null";
        }

        final StringBuilder buffer = new StringBuilder(1024);
        final int len = value.length();
        char ch;

        for (int i = 0; i < len; i++) {
            ch = value.charAt(i);

            switch (ch) {
                case '"':
                case '\'':
                case '/':
                case '\\':
                    buffer.append('\\');
                    buffer.append(ch);
                    break;
                case '\b':
                    buffer.append("\\b");
                    break;
                case '\f':
                    buffer.append("\\f");
                    break;
                case '\n':
                    buffer.append("\\n");
                    break;
                case '\r':
                    buffer.append("\\r");
                    break;
                case '\t':
                    buffer.append("\\t");
                    break;
                default:
                    if (ch <= 0x1F) {
                        buffer.append(String.format("\\u%04x", (int) ch));
                    } else {
                        buffer.append(ch);
                    }
            }
        }

        return buffer.toString();
    }

}
