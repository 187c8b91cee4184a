// Stand-in for the ByteDance WebView monitor SDK (not served by any registry here): the monitored WebViewClient, here a plain WebViewClient.
package com.bytedance.android.monitor.webview;

import android.webkit.WebViewClient;

public class WebViewMonitorWebViewClient extends WebViewClient {
}
