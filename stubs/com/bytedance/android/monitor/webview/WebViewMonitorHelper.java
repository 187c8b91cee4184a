// Stand-in for the ByteDance WebView monitor SDK (not served by any registry here): told of each URL a WebView loads; it reports nothing.
package com.bytedance.android.monitor.webview;

import android.webkit.WebView;

public class WebViewMonitorHelper {

    private static final WebViewMonitorHelper INSTANCE = new WebViewMonitorHelper();

    public static WebViewMonitorHelper getInstance() {
        return INSTANCE;
    }

    public void onLoadUrl(WebView webView, String url) {
    }
}
