// Stand-in for the ByteDance WebView monitor SDK (not served by any registry here): the monitored WebChromeClient, here a plain WebChromeClient.
package com.bytedance.android.monitor.webview;

import android.webkit.WebChromeClient;

public class WebViewMonitorWebChromeClient extends WebChromeClient {
}
