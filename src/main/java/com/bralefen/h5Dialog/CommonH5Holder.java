/*
 * Builds and drives an embedded web view for an in-room H5 dialog, tying together page loading, an
 * optional Sonic session cache, a JS bridge and a share component. load() only prepares the view
 * and objects; the page itself is fetched through loadRoom(). currentUrl, pageStartTime and
 * pendingCallback are shared by the loading path, the web view callbacks and the JS handlers.
 * Leaving the page through an external link, a load error or several JS calls ends in
 * IH5Listener.onClose, and release() tears the web view, session and share component down.
 */
package com.bralefen.h5Dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.android.monitor.webview.WebViewMonitorWebChromeClient;
import com.bytedance.android.monitor.webview.WebViewMonitorWebViewClient;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.h5plugin.H5ShareComponent;
import com.bralefen.h5plugin.bridge.IJSBridgeMethod;
import com.bralefen.h5plugin.bridge.JSBridge;
import com.bralefen.h5plugin.sonic.SonicHelper;
import com.bralefen.h5plugin.sonic.SonicJavaScriptInterface;
import com.bralefen.h5plugin.sonic.SonicSessionClientImpl;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.proom.holder.H5Holder;
import com.bralefen.proom.holder.H5LiveHolder;
import com.bralefen.proom.view.ShowGiftPannelParams;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.CookieUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.CommonWebView;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.utils.NetworkDetector;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonH5Holder {

    /**
     * Assigned first in load(), because buildUrl and every init step read it.
     */
    private Context context;
    private CommonWebView webView;
    private ViewLoading loadingView;
    /**
     * Set with network and timestamp parameters by load() and loadRoom(), and replaced by
     * navigations that stay in the view. It is read by the Sonic session, the load-time event and
     * the error fallback.
     */
    private String currentUrl;

    private H5ShareComponent shareComponent;

    /**
     * sonicSession and sonicClient are non-null only when the Sonic switch is on and createSession
     * returned a session; loadUrl starts a Sonic-backed load through sonicClient.
     */
    private SonicSession sonicSession;
    private SonicSessionClientImpl sonicClient;
    private JSBridge jsBridge;
    /**
     * Load start time in ms. 0 means no load is waiting to be reported, so whichever of
     * onProgressChanged(100) and onPageFinished runs first reports it and the other skips.
     */
    private long pageStartTime;

    /**
     * Latest data passed to loadRoom; its extendJson is what the page's message channel receives.
     */
    private PRoomH5Bean roomBean;
    /**
     * Callback key saved by registerMessageChannel. While it is null or empty, loadRoom reloads
     * the page; once it is set, loadRoom only sends the new room data to it.
     */
    private String pendingCallback = null;

    /**
     * Optional; when set, hidePanel, showGiftPanelView and showUserProfile report to it instead of
     * posting on the event bus.
     */
    private H5LiveHolder.IH5LiveListener liveListener;

    @NonNull
    private IH5Listener listener;

    public CommonH5Holder(@NonNull IH5Listener listener) {
        this.listener = listener;
    }

    public void load(@NonNull Context context, String url) {
        this.context = context;
        // buildUrl reads the network type through the context assigned just above.
        this.currentUrl = buildUrl(url);
        // Must come first, because initShare and initJsBridge attach to the web view created here.
        initWebView();
        initShare();
        createLoadingView();
        initJsBridge();
        // initSonic keys the session by currentUrl. This second initSonicSettings call binds the
        // "sonic" interface to the client just created, since the call inside initWebView ran
        // before any client existed.
        initSonic();
        initSonicSettings();
    }

    private void createLoadingView() {
        loadingView = new ViewLoading(context);
    }

    private void initShare() {
        shareComponent = H5ShareComponent.create(context);
        shareComponent.setWebView(webView);
    }

    /**
     * Makes the same CookieUtils.syncCookies call for currentUrl that loadUrl makes before each
     * load.
     */
    public void syncCookie() {
        CookieUtils.syncCookies(context, currentUrl, null);
    }

    /**
     * Adds the web view and then the loading overlay, both filling the parent, so the overlay
     * draws over the page until it is hidden. Both views are null before load(), in which case
     * nothing is added.
     */
    public void attachTo(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        if (webView != null) {
            parent.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (loadingView != null) {
            parent.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Ignored for null data or an empty web_url. With no message channel registered, a new room
     * rebuilds the Sonic session, since the old one was keyed by the previous address, and
     * reloads. Once a channel exists, the page stays and only receives the room's extend data.
     */
    public void loadRoom(PRoomH5Bean data) {

        if (data == null || TextUtils.isEmpty(data.web_url)) {
            return;
        }
        roomBean = data;
        currentUrl = buildUrl(data.web_url);

        if (TextUtils.isEmpty(pendingCallback)) {
            if (sonicSession != null) {
                sonicSession.destroy();
                sonicSession = null;
                sonicClient = null;
                initSonic();
                initSonicSettings();
            }
            loadUrl(this.currentUrl);
        } else {
            callbackWithExtend(roomBean);
        }
    }

    /**
     * Detaches the web view from its parent before stopping and destroying it. Any exception from
     * that sequence is swallowed, so the Sonic session and share component are still released.
     * webView ends up null, which makes later callbackJs and attachTo calls skip it.
     */
    public void release() {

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
        } catch (Exception ignored) {
        }

        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }

        if (shareComponent != null) {
            shareComponent.release();
        }

    }

    /**
     * init java script bridge
     */
    private void initJsBridge() {
        // Bridge named "H5Inner" on the application context. Methods are registered before
        // registerCallback attaches the bridge to the web view, and the share component adds its
        // own methods afterwards.
        jsBridge = new JSBridge(context.getApplicationContext(), "H5Inner");
        registerJsMethods();
        jsBridge.registerCallback(webView);

        if (shareComponent != null) {
            shareComponent.register2(jsBridge);
        }
    }

    private void initWebView() {
        webView = new CommonWebView(context);
        webView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebViewMonitorWebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                // Pages reach native code through prompt(). A message starting with "MyApp:"
                // carries JSON after the 6-character prefix for the share component; MyApp:{"a":1}
                // yields {"a":1}, while a bare prefix or malformed JSON is dropped. Every other
                // message goes to the JS bridge.
                if (message.startsWith("MyApp:")) {
                    if (!TextUtils.isEmpty(message)) {
                        String data = "";
                        if (message.length() > 6) {
                            data = message.substring(6, message.length());
                        }
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject json;
                            try {
                                json = new JSONObject(data);
                                if (shareComponent != null) {
                                    shareComponent.handleH5Call(json);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    handleJsCall(message);
                }
                // Cancelling and returning true means no prompt dialog appears and the page's
                // prompt() call returns null.
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress can reach 100 before onPageFinished, so the overlay is hidden and the
                // load time reported here as well, with pageStartTime zeroed so only one report is
                // made. Unlike onPageFinished, this path reports only while the overlay exists.
                if (newProgress == 100) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                        if (pageStartTime > 0) {
                            EventAgentWrapper.webViewLoadEvent(currentUrl, pageStartTime);
                            pageStartTime = 0;
                        }
                    }
                }
            }
        });

        // On the first load sonicClient is still null at this point; load() repeats this call once
        // the session exists.
        initSonicSettings();
        webView.getSettings().setUserAgentString(HttpUtils.getUserAgent());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode exists from API 21; compatibility mode lets an HTTPS page load some
        // HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        // A fixed 100% text zoom keeps page text from following the system font size setting.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewMonitorWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links in the app's own scheme leave the web view: they are sent as a VIEW
                // intent, a missing handler is only logged, and the dialog closes.
                if (!TextUtils.isEmpty(url) && url.startsWith(H5UrlConstants.APP_SCHEME_PREFIX)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onClose();
                    }
                    return true;
                }
                // Appends the current network type before the link is checked and recorded.
                Map<String, String> params = new HashMap<>();
                params.put("network", NetworkDetector.getNetworkType(context));
                url = JumpUtils.H5Inner.appendParams(url, params);
                if ((url.startsWith(H5UrlConstants.HTTPS_PREFIX) || url.startsWith("http://")
                        || url.startsWith(H5UrlConstants.APP_SCHEME_PREFIX))) {
                    // Only HTTPS links accepted by isTrustedUrl stay in the web view and become
                    // currentUrl. Plain HTTP links and other hosts open in the external browser,
                    // and the dialog closes.
                    if (url.startsWith(H5UrlConstants.HTTPS_PREFIX) && isTrustedUrl(url)) {
                        currentUrl = url;
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        JumpUtils.H5Inner.openUrlInBrowser(AppEnvLite.getAppContext(), url);
                        if (listener != null) {
                            listener.onClose();
                        }
                        return true;
                    }
                } else if (!url.startsWith("mailto:")) {
                    ToastUtils.showToastText(context, StringUtils
                            .getFormattedString(R.string.h5_url_not_supported));
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingView != null) {
                    ViewUtils.showView(loadingView);
                }
                pageStartTime = System.currentTimeMillis();
                HLog.log("H5", "CommonH5Holder onPageStarted url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Tells the Sonic session client the page finished, but only while the switch is
                // on and a session exists.
                if (SonicHelper.isSonicSwitchOn() && sonicSession != null) {
                    sonicSession.getSessionClient().pageFinish(url);
                }

                if (loadingView != null) {
                    ViewUtils.hideView(loadingView);
                }
                if (pageStartTime > 0) {
                    EventAgentWrapper.webViewLoadEvent(currentUrl, pageStartTime);
                    pageStartTime = 0;
                }

                HLog.log("H5", "CommonH5Holder onPageFinished url = " + url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                HLog.log("H5", "CommonH5Holder onReceivedError code=" + errorCode + ",desc=" + description + ", url = " + failingUrl);
                // Connection, timeout and host-lookup failures only show a network toast. Any
                // other error code hands currentUrl to an external app and shows a failure toast.
                // In both cases the overlay is hidden and the dialog closes.
                if (errorCode == WebViewClient.ERROR_CONNECT
                        || errorCode == WebViewClient.ERROR_TIMEOUT
                        || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    ToastUtils.showToastText(context, StringUtils.getFormattedString(R.string.network_error));
                } else {
                    Uri uri = Uri.parse(currentUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    ToastUtils.showToastText(context, StringUtils.getFormattedString(R.string.h5_load_failed));
                }
                if (loadingView != null) {
                    ViewUtils.hideView(loadingView);
                }
                if (listener != null) {
                    listener.onClose();
                }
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

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // With Sonic on, every resource request is answered by the session client; a null
                // response, or no session at all, lets the web view fetch the resource itself.
                // With Sonic off, the default handling applies.
                if (SonicHelper.isSonicSwitchOn()) {
                    if (sonicSession != null) {
                        return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
                    }
                    return null;
                } else {
                    return super.shouldInterceptRequest(view, url);
                }

            }

        });
        // Downloads are not handled in-app: the file address is offered to another app through a
        // VIEW intent, and a missing handler is only logged.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String disposition,
                                        String mimeType, long length) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Does nothing when the Sonic switch is off. The session is keyed by currentUrl, so this must
     * run after currentUrl is set, and sonicClient is assigned only when createSession returns a
     * session.
     */
    private void initSonic() {

        if (SonicHelper.isSonicSwitchOn()) {
            SonicHelper.initSonicEngine();

            SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
            // support sonic local server
            sessionConfigBuilder.setSupportLocalServer(true).setReloadInBadNetwork(false);
            SonicSessionConfig sessionConfig = sessionConfigBuilder.build();

            sonicSession = SonicEngine.getInstance().createSession(currentUrl, sessionConfig);
            if (null != sonicSession) {
                sonicSession.bindClient(sonicClient = new SonicSessionClientImpl());
            }
        }
    }

    private void initSonicSettings() {

        // Applies only with the switch on and a web view present. Adding "sonic" again under the
        // same name replaces the object from an earlier call, so the latest sonicClient is the one
        // the page reaches.
        if (SonicHelper.isSonicSwitchOn() && webView != null) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.addJavascriptInterface(new SonicJavaScriptInterface(sonicClient), "sonic");
            webView.getSettings().setAllowContentAccess(true);
            // init webview settings
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setSaveFormData(false);
        }
    }

    /**
     * Receives prompt messages without the share prefix and skips them if the bridge has not been
     * created yet.
     */
    private void handleJsCall(String url) {
        if (jsBridge != null) {
            jsBridge.handleJSCall(url);
        }
    }

    /**
     * JS "closeWebview": asks the owner to close the dialog.
     */
    private IJSBridgeMethod closeMethod = new IJSBridgeMethod() {

        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (listener != null) {
                listener.onClose();
            }
        }
    };

    /**
     * JS "hidePanel": closes through the live listener when one is set, otherwise posts
     * GiftPanelEvent(false) on the event bus.
     */
    private IJSBridgeMethod hidePanelMethod = new IJSBridgeMethod() {

        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (liveListener != null) {
                liveListener.onClose();
            } else {
                EventBusManager.getInstance().getBus().post(new H5Holder.GiftPanelEvent(false));
            }
        }
    };

    private IJSBridgeMethod giftPanelMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (params != null) {
                String type = params.optString("type");
                if (liveListener != null) {
                    // "backpack" selects tab 1; any other value, including a missing type for
                    // which optString returns "", selects tab 0.
                    int tabType = TextUtils.equals(type, "backpack") ? 1 : 0;
                    liveListener.onGiftPanel(new ShowGiftPannelParams(tabType));
                } else {
                    EventBusManager.getInstance().getBus().post(new H5Holder.GiftPanelEvent(type, true));
                }
                // The dialog closes after the panel request, and a null params object skips the
                // whole handler.
                if (listener != null) {
                    listener.onClose();
                }
            }
        }
    };

    private IJSBridgeMethod registerChannelMethod = new IJSBridgeMethod() {

        @Override
        public void onCall(String method, String callback, JSONObject params) {
            // Saves the page's callback key and replies at once with the current room's extend
            // data; later loadRoom calls send to this key instead of reloading.
            pendingCallback = callback;
            callbackWithExtend(roomBean);

        }
    };

    private IJSBridgeMethod userProfileMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {

            if (params != null) {
                String userId = params.optString("userId");
                // optBoolean returns false when isMystery is absent, so the event's enabled flag
                // defaults to false.
                boolean isMystery = params.optBoolean("isMystery");

                H5Holder.UserProfileEvent event = new H5Holder.UserProfileEvent(userId);
                event.enabled = isMystery;
                if (liveListener != null) {
                    liveListener.onUserProfile(event);
                } else {
                    EventBusManager.getInstance().getBus().post(event);
                }
                if (listener != null) {
                    listener.onClose();
                }
            }

        }
    };

    /**
     * Maps the method names the page sends to the handlers above; initJsBridge calls this before
     * attaching the bridge to the web view.
     */
    private void registerJsMethods() {

        jsBridge.registerMethod("closeWebview", closeMethod);
        jsBridge.registerMethod("hidePanel", hidePanelMethod);
        jsBridge.registerMethod("showGiftPanelView", giftPanelMethod);
        jsBridge.registerMethod("registerMessageChannel", registerChannelMethod);
        jsBridge.registerMethod("showUserProfile", userProfileMethod);

    }

    /**
     * Parses the room's extendJson as a JSON object and sends it to the saved callback. Without a
     * saved key, or when extendJson is not a JSON object, nothing is sent.
     */
    private void callbackWithExtend(PRoomH5Bean data) {

        //回调js
        if (!TextUtils.isEmpty(pendingCallback)) {
            JSONObject extend = null;
            try {
                extend = new JSONObject(data.extendJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (extend != null) {
                callbackJs(pendingCallback, extend);
            }
        }
    }

    /**
     * Skipped after release(), when webView is null, or without a key.
     */
    private void callbackJs(String key, JSONObject data) {
        if (webView != null && !TextUtils.isEmpty(key)) {
            webView.callbackJS(key, data);
        }
    }

    /**
     * Empty addresses are ignored, and cookies are synced before any check. HTTP(S) and app-scheme
     * addresses accepted by isTrustedUrl load directly, or through clientReady when a Sonic client
     * exists and the switch is on. Other addresses in those schemes go to the external browser and
     * close the dialog, and any other scheme only shows a toast.
     */
    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            CookieUtils.syncCookies(context, url, null);
            if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("hualiantv://")) {
                if (isTrustedUrl(url)) {
                    if (sonicClient == null || !SonicHelper.isSonicSwitchOn()) {
                        webView.loadUrl(url);
                    } else {
                        sonicClient.setWebView(webView);
                        sonicClient.clientReady();
                    }
                } else {
                    JumpUtils.H5Inner.openUrlInBrowser(AppEnvLite.getAppContext(), url);
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            } else {
                ToastUtils.showToastText(context, StringUtils.getFormattedString(R.string.h5_url_not_supported));
            }
        }
    }

    /**
     * Appends the network type and the current time in ms as "timestamp", so two builds of the
     * same address differ.
     */
    private String buildUrl(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("network", NetworkDetector.getNetworkType(context));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return JumpUtils.H5Inner.appendParams(url, params);
    }

    /**
     * Accepts an address only if its lowercased host is a dotted name of letters and digits, with
     * single dots or hyphens between runs, that equals the one exact listed name or ends with a
     * dot plus a listed suffix. A "-.", ".-" or backslash anywhere in the address, a missing host,
     * or a parse exception gives false. Because of the leading dot, a host that merely ends in the
     * same letters is refused. An IP address fits the pattern but matches no suffix.
     */
    private boolean isTrustedUrl(String url) {
        if (url == null)
            return false;
        try {
            if (url.contains("-.") || url.contains(".-") || url.contains("\\"))
                return false;
            String host = Uri.parse(url).getHost();
            if (host == null)
                return false;
            String value = host.toLowerCase(Locale.ROOT);
            Pattern pattern = Pattern.compile("[a-z0-9]+([.-][a-z0-9]+)*(\\.[a-z0-9]+([.-][a-z0-9]+)*)+");
            Matcher matcher = pattern.matcher(value);
            if (matcher.matches()) {
                if (value.endsWith(".360.cn") || value.endsWith(".360.com") || value.endsWith(".so.com")
                        || value.endsWith(".360kan.com") || value.endsWith(".360pay.cn") || value.endsWith(".alipay.com")
                        || value.equals("liveapp.example") || value.endsWith(".liveapp.example")) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * The owner's close hook, called for app-scheme links, external-browser hand-offs, load errors
     * and the close, gift-panel and profile JS methods.
     */
    public interface IH5Listener {
        void onClose();
    }

    /**
     * Read by the JS handlers on each call, so it can be set or replaced at any time.
     */
    public void setLiveListener(H5LiveHolder.IH5LiveListener liveListener) {
        this.liveListener = liveListener;
    }

}
