package com.bralefen.dispatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralefen.network.HttpUtils;
import com.bralefen.utils.JumpUtils;

/**
 * Loads an H5 dialog's page ahead in a hidden web view, so that the page is cached when the dialog
 * opens; the dialog opens once the page has loaded.
 */
public class WebViewPreLoadHelper {

    @SuppressLint("StaticFieldLeak")
    private static WebViewPreLoadHelper instance;

    private final Context context;
    private WebView webView;

    private WebViewPreLoadHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WebViewPreLoadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewPreLoadHelper(context);
        }
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void preload(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        release();
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(HttpUtils.getUserAgent());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                super.onPageFinished(view, finishedUrl);
                if (view == webView) {
                    open(url);
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Opens the page as a dialog.
     */
    public void open(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JumpUtils.H5PreloadDialog.openPreload(url).setFinishLiveEnd(false).launch();
    }

    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
