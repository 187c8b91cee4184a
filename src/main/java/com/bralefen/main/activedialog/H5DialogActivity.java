/*
 * Shows an H5 page inside a transparent, title-less dialog activity that closes itself on commands
 * from the page. onCreate reads the URL extra, appends network and emulator parameters, builds the
 * web view with its chrome and page clients, attaches the share component and JS bridge to it,
 * optionally sets up a Sonic session for the URL, and then loads the page. Only hosts accepted by
 * isTrustedUrl are loaded in place; other addresses go to an external browser and the activity
 * finishes. onDestroy tears down the web view, the Sonic session and the share component, and
 * reports the page property to H5PropertyManager.
 */
package com.bralefen.main.activedialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.android.monitor.webview.WebViewMonitorHelper;
import com.bytedance.android.monitor.webview.WebViewMonitorWebChromeClient;
import com.bytedance.android.monitor.webview.WebViewMonitorWebViewClient;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5Dialog.H5PropertyManager;
import com.bralefen.h5plugin.H5ShareComponent;
import com.bralefen.h5plugin.bridge.IJSBridgeMethod;
import com.bralefen.h5plugin.bridge.JSBridge;
import com.bralefen.h5plugin.sonic.SonicHelper;
import com.bralefen.h5plugin.sonic.SonicJavaScriptInterface;
import com.bralefen.h5plugin.sonic.SonicSessionClientImpl;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.utils.EmulatorCheck;
import com.bralefen.proom.holder.H5Holder;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.CookieUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.CommonWebView;
import com.bralefen.utils.NetworkDetector;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reached through the router path below; reads a "URL" string extra and an optional
 * "page_property" extra.
 */
@Route(path = "/activity/commonh5dialog")
public class H5DialogActivity extends BaseFragmentActivity {
    /**
     * Taken from the "page_property" extra and passed to H5PropertyManager on destroy; stays null
     * when the extra is absent.
     */
    private String pageProperty;
    private CommonWebView webView;
    /**
     * Current page address: set from the intent, extended with parameters, and replaced on each
     * trusted https navigation. onResume syncs cookies for it, and onReceivedError opens it
     * externally.
     */
    private String url;
    /**
     * Start time in milliseconds of the latest page load, paired with the finish time in the load
     * event.
     */
    private long pageStartTime;
    private JSBridge jsBridge;

    /**
     * Both stay null while the Sonic switch is off, or when no session is created.
     */
    private SonicSession sonicSession;
    private SonicSessionClientImpl sonicClient;
    private H5ShareComponent shareComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.main.activedialog.H5DialogActivity", "onCreate", true);
        showSnakBar(false);
        // The no-title feature must be requested before any content view is set, so it comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Without a network connection the dialog finishes before any view is built.
        if (!HttpUtils.isNetworkConnected(this)) {
            finish();
            ActivityAgent.a("com.bralefen.main.activedialog.H5DialogActivity", "onCreate", false);
            return;
        }
        setContentView((R.layout.activity_h5_dialog));
        // Order matters: the URL must be read and extended before the Sonic session is created for
        // it, and the web view must exist before the share component and JS bridge attach to it.
        // configureSonicWebView runs again here because the call inside initWebView happens before
        // sonicClient is created.
        readIntentExtras();
        validateUrl();
        initWebView();
        initShareComponent();
        initJsBridge();
        initSonicSession();
        configureSonicWebView();
        loadPage(url);
        ActivityAgent.a("com.bralefen.main.activedialog.H5DialogActivity", "onCreate", false);
    }

    /**
     * Registers the native methods first, then attaches the bridge to the web view, then lets the
     * share component add its own handlers to the same bridge.
     */
    private void initJsBridge() {
        jsBridge = new JSBridge(getApplicationContext(), "H5Inner");
        registerJsMethods();
        jsBridge.registerCallback(webView);
        if (shareComponent != null) {
            shareComponent.register2(jsBridge);
        }
    }

    private void initShareComponent() {
        shareComponent = H5ShareComponent.create(this);
        shareComponent.setWebView(webView);
    }

    /**
     * Builds the web view with a transparent background and JavaScript enabled. It adds a chrome
     * client for prompt-based commands and window closing, a page client that filters navigation
     * and serves Sonic resources, and a download listener.
     */
    private void initWebView() {
        webView = (CommonWebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebViewMonitorWebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // "MyApp:" prompts carry a JSON command; everything else goes to the JS bridge
                if (message.startsWith("MyApp:")) {

                    if (!TextUtils.isEmpty(message)) {
                        String temp = "";
                        // The prefix is six characters long, so the JSON starts at index 6, and a
                        // bare prefix leaves temp empty so nothing is parsed. For example,
                        // MyApp:{"func":"closeWebViewDialog"} yields that object and closes the
                        // dialog with RESULT_OK.
                        if (message.length() > 6) {
                            temp = message
                                    .substring(6, message.length());
                        }
                        if (!TextUtils.isEmpty(temp)) {
                            try {
                                JSONObject json = new JSONObject(temp);
                                // Every parsed command is offered to the share component first,
                                // whatever its func value.
                                if (shareComponent != null) {
                                    shareComponent.handleH5Call(json);
                                }
                                if (!json.isNull("func")) {

                                    String func = json.getString("func");
                                    if (!TextUtils.isEmpty(func) && func.equals("callAppSign")) {
                                        // getJSONArray and getBoolean throw if args is not an
                                        // array or its first item cannot be read as a boolean; the
                                        // catch below then leaves the dialog open. Otherwise the
                                        // dialog closes with RESULT_OK.
                                        if (!json.isNull("args")) {
                                            JSONArray jsonArray = json.getJSONArray("args");
                                            jsonArray.getBoolean(0);
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                    } else if (!TextUtils.isEmpty(func) && func.equals("closeWebViewDialog")) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                } else {
                    if (jsBridge != null) {
                        jsBridge.handleJSCall(message);
                    }
                }
                // Cancelling and returning true means no native prompt box appears and the page's
                // prompt call gets null back, for both command and bridge messages.
                result.cancel();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                // A close-window request from the page is handled like the back button.
                onBackPressed();
                super.onCloseWindow(window);
            }

        });
        configureSonicWebView();
        webView.getSettings().setUserAgentString(HttpUtils.getUserAgent());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode exists only from Lollipop onward, so older versions keep the platform
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        // A fixed text zoom of 100 keeps page text from following the system font size.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewMonitorWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // App-scheme links are handed to the system as a view intent, and the dialog
                    // closes even when no activity could take the link.
                    if (url.startsWith("streamhub://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        finish();
                        return true;
                    }
                }
                // Every other navigation gets the current network type appended before its scheme
                // is checked.
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("network", NetworkDetector.getNetworkType(H5DialogActivity.this));
                url = JumpUtils.H5Inner.appendParams(url, paramsMap);
                // Schemes other than http, https and the app scheme are not loaded; mailto is
                // dropped silently, and the rest show an unsupported-URL toast.
                if (!url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith("streamhub://")) {
                    if (!url.startsWith("mailto:")) {
                        ToastUtils.showToastText(H5DialogActivity.this, StringUtils.getFormattedString(R.string.url_not_supported, new Object[]{}));
                    }
                    return true;
                }

                // Only https on a trusted host stays inside the dialog: the address becomes the
                // current url and default handling proceeds. Plain http and untrusted hosts open
                // in an external browser and the dialog closes.
                if (url.startsWith("https://") && isTrustedUrl(url)) {
                    H5DialogActivity.this.url = url;
                    return super.shouldOverrideUrlLoading(view, url);
                }

                JumpUtils.H5Inner.openUrlInBrowser(AppEnvLite.getAppContext(), url);
                finish();
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageStartTime = System.currentTimeMillis();
                findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                HLog.log("H5", "H5DialogActivity onPageStarted url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                HLog.log("H5", "H5DialogActivity onPageFinished url = " + url);

                // With Sonic on, the session client is told which URL finished.
                if (SonicHelper.isSonicSwitchOn() && sonicSession != null) {
                    sonicSession.getSessionClient().pageFinish(url);
                }
                findViewById(R.id.loading_view).setVisibility(View.GONE);
                // Reports the URL with the start time recorded in onPageStarted.
                EventAgentWrapper.webViewLoadEvent(url, pageStartTime);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                HLog.log("H5", "H5DialogActivity onReceivedError code=" + errorCode + ",desc=" + description + ", url = " + failingUrl);
                // Connection, host-lookup and timeout errors only show a network toast. Any other
                // error opens the current url with an external view intent and shows a load-failed
                // toast. The loading view is hidden in both cases.
                if (errorCode == WebViewClient.ERROR_CONNECT ||
                        errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                        errorCode == WebViewClient.ERROR_TIMEOUT) {
                    ToastUtils.showToastText(H5DialogActivity.this, StringUtils.getFormattedString(R.string.network_error, new Object[]{}));
                } else {
                    Uri uri = Uri.parse(H5DialogActivity.this.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    ToastUtils.showToastText(H5DialogActivity.this, StringUtils.getFormattedString(R.string.page_load_failed, new Object[]{}));
                }

                findViewById(R.id.loading_view).setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // With Sonic on, resources come from the session client, and null is returned when
                // there is no session so the web view fetches them itself. With Sonic off, the
                // superclass decides.
                if (SonicHelper.isSonicSwitchOn()) {
                    if (sonicSession != null) {
                        return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
                    }

                    return null;
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        // Downloads are not handled in the dialog; the file URL is handed to any activity that can
        // view it, and a missing handler is ignored.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

        });
    }


    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.main.activedialog.H5DialogActivity", "onResume", true);
        super.onResume();
        // Cookies are synced for the current url on each resume, and that url can differ from the
        // first one after navigation.
        CookieUtils.syncCookies(this, url, null);
        ActivityAgent.a("com.bralefen.main.activedialog.H5DialogActivity", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The web view is detached from its parent before it is stopped and destroyed. Any
        // exception is swallowed so the Sonic and share cleanup below still runs.
        try {
            if (webView != null) {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {

        }

        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }

        if (shareComponent != null) {
            shareComponent.release();
        }
        // Receives the page property even when it is null.
        H5PropertyManager.getInstance().onPageDestroy(pageProperty);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Zero enter and exit animations mean every close path, including bridge and prompt
        // commands, ends without a transition.
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void readIntentExtras() {
        try {
            // A missing URL extra leaves url null, which validateUrl then handles. The game-page
            // flag is true only when the property equals game.
            url = getIntent().getStringExtra("URL");
            if (getIntent().hasExtra("page_property")) {
                pageProperty = getIntent().getStringExtra("page_property");
            }
            H5PropertyManager.getInstance().setGamePage(TextUtils.equals(pageProperty, "game"));
        } catch (Exception ignored) {
        }
    }

    private void validateUrl() {
        // An empty URL shows a toast and finishes; otherwise the network type and emulator status
        // are added through appendDeviceParams.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.url_empty, new Object[]{}));
            finish();
            return;
        }
        url = appendDeviceParams(url);
    }

    private void initSonicSession() {
        // Only with the Sonic switch on: the engine is initialised, then a session is created for
        // the final url with local-server support and no reload on a bad network. The client is
        // bound only when a session was actually returned.
        if (SonicHelper.isSonicSwitchOn()) {
            SonicHelper.initSonicEngine();
            SonicSessionConfig session = new SonicSessionConfig.Builder().setSupportLocalServer(true)
                    .setReloadInBadNetwork(false)
                    .build();
            sonicSession = SonicEngine.getInstance().createSession(url, session);
            if (sonicSession != null) {
                sonicClient = new SonicSessionClientImpl();
                sonicSession.bindClient(sonicClient);
            }
        }
    }

    private void configureSonicWebView() {
        // Exposes the Sonic client to page script under the name sonic, removes the interface
        // named searchBoxJavaBridge_, and turns off password and form-data saving.
        if (SonicHelper.isSonicSwitchOn()) {

            if (webView != null) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.addJavascriptInterface(new SonicJavaScriptInterface(sonicClient), "sonic");
                webView.getSettings().setAllowContentAccess(true);
                webView.getSettings().setDatabaseEnabled(true);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setSavePassword(false);
                webView.getSettings().setSaveFormData(false);
            }
        }
    }

    /**
     * closeWebview closes the dialog whatever the arguments are.
     */
    private IJSBridgeMethod closeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String callId, String funcName, JSONObject args) {
            finish();
        }
    };
    /**
     * showGiftPanelView posts a show-panel event and closes the dialog when arguments are present;
     * with null arguments it does nothing.
     */
    private IJSBridgeMethod showGiftPanelMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String s, String s1, JSONObject jsonObject) {
            if (jsonObject != null) {
                EventBusManager.getInstance().getEventBus().post(new H5Holder.GiftPanelEvent(true));
                finish();
            }
        }
    };
    /**
     * hidePanel posts a hide-panel event and keeps the dialog open.
     */
    private IJSBridgeMethod hideGiftPanelMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String s, String s1, JSONObject jsonObject) {
            EventBusManager.getInstance().getEventBus().post(new H5Holder.GiftPanelEvent(false));
        }
    };

    /**
     * These names are the ones page script calls through the bridge, each mapped to one of the
     * handlers above.
     */
    protected void registerJsMethods() {
        jsBridge.registerMethod("closeWebview", closeMethod);
        jsBridge.registerMethod("hidePanel", hideGiftPanelMethod);
        jsBridge.registerMethod("showGiftPanelView", showGiftPanelMethod);
    }

    private void loadPage(String newUrl) {
        // An empty address is ignored. Cookies are synced before the load so the first request can
        // carry them.
        if (!TextUtils.isEmpty(newUrl)) {
            CookieUtils.syncCookies(this, newUrl, null);
            if (!newUrl.startsWith("https://") && !newUrl.startsWith("http://") && !newUrl.startsWith("streamhub://")) {
                ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.url_not_supported, new Object[]{}));
            } else {
                // The initial load accepts http as well as https for a trusted host. With a Sonic
                // client and the switch on, the client gets the web view and is marked ready
                // instead of calling loadUrl here; otherwise the monitor helper is notified and
                // the page loads directly.
                if (isTrustedUrl(newUrl)) {
                    if (sonicClient != null && SonicHelper.isSonicSwitchOn()) {
                        sonicClient.setWebView(webView);
                        sonicClient.clientReady();
                    } else {
                        WebViewMonitorHelper.getInstance().onLoadUrl(webView, newUrl);
                        webView.loadUrl(newUrl);
                    }
                } else {
                    JumpUtils.H5Inner.openUrlInBrowser(AppEnvLite.getAppContext(), newUrl);
                    finish();
                }
            }
        }
    }


    /**
     * Adds the network type and the emulator status, the latter as the text true or false.
     */
    private String appendDeviceParams(String url) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("network", NetworkDetector.getNetworkType(this));
        paramsMap.put("isEmulator", "" + EmulatorCheck.getInstance().isEmulator());
        url = JumpUtils.H5Inner.appendParams(url, paramsMap);

        return url;
    }

    // Only whitelisted domains are loaded inside this dialog; others are opened externally.
    private boolean isTrustedUrl(String newUrl) {
        // A null URL, or any exception while parsing, counts as untrusted.
        if (newUrl == null) {
            return false;
        }

        try {
            // A hyphen next to a dot anywhere in the string rejects the URL outright.
            if (newUrl.contains("-.") || newUrl.contains(".-")) {
                return false;
            }
            Uri uri = Uri.parse(newUrl);
            String authority = uri.getEncodedAuthority();
            String host = uri.getHost();
            // Requires both an authority and a host, with no backslash in the encoded authority.
            // The host is lowercased with the root locale so letter case and device locale cannot
            // change the match.
            if (authority != null && host != null && authority.indexOf('\\') < 0) {
                String domainName = host.toLowerCase(Locale.ROOT);
                // Each listed suffix starts with a dot, so a host that ends with the same letters
                // without the dot boundary fails. Only one bare domain is accepted by exact match;
                // the others need a subdomain.
                if (domainName.endsWith(".360.cn") ||
                        domainName.endsWith(".360.com") ||
                        domainName.endsWith(".so.com") ||
                        domainName.endsWith(".360kan.com") ||
                        domainName.endsWith(".360pay.cn") ||
                        domainName.endsWith(".alipay.com") ||
                        domainName.endsWith(".streamhub.example") ||
                        domainName.equals("streamhub.example")) {
                    return true;
                }
            }

        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.main.activedialog.H5DialogActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.main.activedialog.H5DialogActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.main.activedialog.H5DialogActivity", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.main.activedialog.H5DialogActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.main.activedialog.H5DialogActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }


}
