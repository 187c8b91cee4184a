/*
 * Connects Sonic sessions to one WebView set through setWebView, reporting each load to
 * WebViewMonitorHelper before loading. setWebView must come before any load call, since the loads
 * use the field directly. destroyWebView releases the WebView.
 */
package com.bralefen.h5plugin.sonic;

import android.os.Bundle;
import android.webkit.WebView;

import com.bytedance.android.monitor.webview.WebViewMonitorHelper;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.util.HashMap;

public class SonicSessionClientImpl extends SonicSessionClient {

    private WebView webView;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        WebViewMonitorHelper.getInstance().onLoadUrl(webView,url);
        webView.loadUrl(url);
    }

    @Override
    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        WebViewMonitorHelper.getInstance().onLoadUrl(webView,baseUrl);
        // Both data variants load baseUrl through loadUrl rather than the data given, after the
        // same monitor report.
        webView.loadUrl(baseUrl);
    }

    @Override
    public void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType,
                                             String encoding, String historyUrl, HashMap<String, String> headers) {
        loadDataWithBaseUrl(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
            // Clearing the field makes a second destroy call a no-op.
            webView = null;
        }
    }

}
