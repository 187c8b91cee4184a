/*
 * Shows a web page inside a dialog, with a JavaScript prompt channel back to the app, load-time
 * reporting, and self-closing when the load fails. setUrl must be called before the dialog is
 * first created, because onCreate builds the share component, the bridge and the optional Sonic
 * session from the url field and then loads that url. Prompts from pages that pass isTrustedHost
 * go either to the share component and two built-in commands, or to the bridge. The start and
 * finish callbacks share pageStartTime so each load time is reported once, and dismiss releases
 * the session and the share component.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.bytedance.android.monitor.webview.WebViewMonitorHelper;
import com.bytedance.android.monitor.webview.WebViewMonitorWebChromeClient;
import com.bytedance.android.monitor.webview.WebViewMonitorWebViewClient;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.h5plugin.H5ShareComponent;
import com.bralefen.h5plugin.bridge.JSBridge;
import com.bralefen.h5plugin.sonic.SonicHelper;
import com.bralefen.h5plugin.sonic.SonicJavaScriptInterface;
import com.bralefen.h5plugin.sonic.SonicSessionClientImpl;
import com.bralefen.manager.EventBusManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.CookieUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.CommonWebView;
import com.bralefen.yuewan.appsign.AppSignResult;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5Dialog extends Dialog {

    private static final String TAG = "wzt-h5";

    private String url;
    private CommonWebView webView;
    private View loadingView;
    private H5ShareComponent shareComponent;
    private JSBridge jsBridge;
    /**
     * Start time of the current load in milliseconds; zero means no load is waiting to be
     * reported.
     */
    private long pageStartTime;

    /**
     * Built once by getUserAgent and reused after that.
     */
    private String userAgent;

    private SonicSession sonicSession;
    /**
     * Stays null when the Sonic switch is off or no session could be created.
     */
    SonicSessionClientImpl sonicClient = null;

    public H5Dialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public H5Dialog(@NonNull Context context) {
        this(context, R.style.de);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cX);
        // Runs on the first show or create, so the url must already be set by then.
        setupWebView();
    }

    private void setupWebView() {
        loadingView = findViewById(R.id.lh);
        webView = findViewById(R.id.XY);

        // Share setup comes first so that initBridge can register the share component with the
        // bridge. initSonic reads the url field to create its session.
        initShare();
        initBridge();
        initSonic();

        webView.getSettings().setUserAgentString(getUserAgent());
        // The later LOAD_DEFAULT call replaces this mode, so pages load with default caching.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        setupSonicInterface();

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        // Fixes text scaling at 100 percent, so the page ignores the system font size.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Hides the loading view as soon as the page draws anything, which can happen before the
        // load finishes.
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView webView, @Nullable Picture picture) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebChromeClient(new WebViewMonitorWebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, JsPromptResult result) {
                // A prompt from a page whose URL fails the host check is cancelled without being
                // handled.
                if (message == null || !isTrustedHost(url)) {
                    result.cancel();
                    return true;
                }
                // A message with this prefix carries a JSON command after the six prefix
                // characters; any other message goes to the bridge. For example, the prompt
                // MyApp:{"func":"closeWebViewDialog"} gives a JSON object with that func, and the
                // dialog closes.
                if (message.startsWith("MyApp:")) {
                    if (!TextUtils.isEmpty(message)) {
                        String msg = "";
                        if (message.length() > 6) {
                            msg = message.substring(6, message.length());
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            try {
                                JSONObject json = new JSONObject(msg);
                                if (shareComponent != null) {
                                    // Every prefixed command is first offered to the share
                                    // component, even when it is also handled below.
                                    shareComponent.handleH5Call(json);
                                }

                                if (!json.isNull("func")) {
                                    String func = json.getString("func");
                                    if (!TextUtils.isEmpty(func) && func.equals("callAppSign")) {
                                        if (!json.isNull("args")) {
                                            JSONArray args = json.getJSONArray("args");
                                            // Only the first argument is read, and it is posted as
                                            // an AppSignResult event before the dialog closes. An
                                            // argument that cannot be read as a boolean throws;
                                            // the error is only logged and the dialog stays open.
                                            boolean register = args.getBoolean(0);
                                            //发送eventbus
                                            EventBusManager.getInstance().getBus().post(new AppSignResult(register));

                                            dismiss();
                                        }
                                    } else if (!TextUtils.isEmpty(func) && func.equals("closeWebViewDialog")) {
                                        dismiss();
                                    }
                                }
                            } catch (Exception e1) {
                                // Malformed JSON ends handling here, and the prompt is still
                                // cancelled below.
                                e1.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (jsBridge != null) {
                        jsBridge.handleJSCall(message);
                    }
                }

                // Cancelling and returning true means no native prompt appears, and the page's
                // prompt call gets null back.
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // A title that contains error in any letter case, such as Error 404, is treated as
                // an error page and closes the dialog.
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                    LivingLog.writeLog(TAG, "onReceived error page: title=" + title);
                    dismiss();
                }
            }

            @Override
            public void onCloseWindow(WebView webView) {
                // When a page calls window.close, the call goes through the back path, which
                // cancels the dialog if it is cancelable.
                onBackPressed();

                super.onCloseWindow(webView);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // url here is the dialog's field. Load time is reported once per load, by
                // whichever of this and onPageFinished comes first.
                if (i == 100 && loadingView != null) {
                    loadingView.setVisibility(View.GONE);

                    if (pageStartTime > 0) {
                        EventAgentWrapper.webViewLoadEvent(url, pageStartTime);
                        pageStartTime = 0;
                    }
                }
            }

        });
        webView.setWebViewClient(new WebViewMonitorWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LivingLog.writeLog(TAG, "----shouldOverrideUrlLoading:" + url);
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                LivingLog.writeLog(TAG, "----onPageStarted:" + url);
                HLog.log("H5", "H5Dialog onPageStarted url = " + url);

                //页面开始加载时间
                pageStartTime = System.currentTimeMillis();

                super.onPageStarted(webView, url, favicon);
                // Shown on each page start and hidden again by onPageFinished, by full progress or
                // by the first drawn picture.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                LivingLog.writeLog(TAG, "----onPageFinished:" + url);
                HLog.log("H5", "H5Dialog onPageFinished url = " + url);

                super.onPageFinished(webView, url);
                loadingView.setVisibility(View.GONE);

                //页面加载耗时上报
                if (pageStartTime > 0) {
                    // The load is reported under the dialog's url field rather than the url of the
                    // page that finished.
                    EventAgentWrapper.webViewLoadEvent(H5Dialog.this.url, pageStartTime);
                    pageStartTime = 0;
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                LivingLog.writeLog(TAG, "onReceived error :" + failingUrl);
                HLog.log("H5", "H5Dialog onReceivedError code=" + errorCode + ",desc=" + description + ", url = " + failingUrl);

                //页面加载失败，关闭
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_CONNECT
                        || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    // Only host lookup, connection and timeout failures close the dialog.
                    // Connection and timeout failures also show a toast, while a host lookup
                    // failure closes silently. Any other error leaves the page showing.
                    if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_CONNECT) {
                        ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(R.string.cQ));
                    }

                    dismiss();
                }
            }

        });
        // Loads the url that was set before creation; an empty url or an unsupported scheme leaves
        // the web view blank.
        loadUrl(url);


    }

    private void initBridge() {
        // The bridge gets the application context rather than the dialog's context.
        jsBridge = new JSBridge(getContext().getApplicationContext(), "H5Inner");
        // Needs webView to be bound already, which setupWebView does before calling this.
        jsBridge.registerCallback(webView);
        if (shareComponent != null) {
            shareComponent.register2(jsBridge);
        }
    }

    private void initShare() {
        shareComponent = H5ShareComponent.create(getContext());
        shareComponent.setWebView(webView);
    }

    private void initSonic() {
        // With the switch off, no session or client is created and both fields stay null.
        if (SonicHelper.isSonicSwitchOn()) {
            SonicHelper.initSonicEngine();
            SonicSessionConfig config = new SonicSessionConfig.Builder()
                    .setSupportLocalServer(true)
                    .setReloadInBadNetwork(false)
                    .build();
            // The session is keyed by the url field, so setUrl must have been called first.
            sonicSession = SonicEngine.getInstance().createSession(url, config);
            if (null != sonicSession) {
                sonicClient = new SonicSessionClientImpl();
                sonicSession.bindClient(sonicClient);
            }
        }
    }

    private void setupSonicInterface() {
        if (SonicHelper.isSonicSwitchOn() && webView != null) {
            // Removes that named interface, then exposes the Sonic client to page scripts under
            // the name sonic. The client passed in may be null if no session was created.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.addJavascriptInterface(new SonicJavaScriptInterface(sonicClient), "sonic");
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setSaveFormData(false);
        }
    }

    private void loadUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // Cookies are synced only for hosts that pass isTrustedHost, while loading also
            // accepts plain http and the custom scheme.
            if (isTrustedHost(url)) {
                CookieUtils.syncCookies(getContext(), url, null);//同步Cookie
            }
            // A URL with any other scheme is not loaded.
            if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("bralefen://")) {
                WebViewMonitorHelper.getInstance().onLoadUrl(webView, url);
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Must be called before the dialog is shown for the first time, because a url set later is not
     * loaded.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Accepts only https URLs whose host is two or more dot-separated labels of letters, digits
     * and hyphens; the host is lowercased and matched against a fixed list of suffixes or one
     * exact domain. Any of these gives false: a hyphen next to a dot anywhere in the URL, a
     * missing host, another scheme, or a parse error. For example, an http URL fails the scheme
     * check, and a host such as a-.example.com fails before parsing.
     */
    private boolean isTrustedHost(final String startUrl) {
        if (startUrl == null) {
            return false;
        }

        try {
            if (startUrl.contains("-.") || startUrl.contains(".-")) {
                return false;
            }

            final Uri uri = Uri.parse(startUrl);
            final String scheme = uri.getScheme();
            if (scheme == null || !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            final String host = uri.getHost();
            if (host == null) {
                return false;
            }

            Pattern p = Pattern.compile("[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
            Matcher m = p.matcher(host);
            if (m.matches()) {
                final String domain = host.toLowerCase(Locale.US);

                // Each suffix starts with a dot, so only subdomains match it; the single bare
                // domain is checked with equals.
                if (domain.endsWith(".360.cn") || domain.endsWith(".360.com") || domain.endsWith(".360pay.cn")
                        || domain.endsWith(".alipay.com") || domain.equals("bralefen.com") || domain.endsWith(".bralefen.com")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the user agent once and caches it; the method is synchronized so that concurrent
     * first calls build it only once. For release 10, locale en_US, model M and build id Q, the
     * middle part is 10; en-us; M Build/Q. That part is inserted into the fixed template together
     * with the app version name.
     */
    private synchronized String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            final StringBuffer buffer = new StringBuffer();
            Locale locale = Locale.getDefault();
            // Add version
            final String version = Build.VERSION.RELEASE;
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                // default to "1.0"
                buffer.append("1.0");
            }
            buffer.append("; ");
            final String language = locale.getLanguage();
            if (language != null) {
                buffer.append(language.toLowerCase());
                // An empty country still appends the hyphen, which gives for example en- with
                // nothing after it.
                final String country = locale.getCountry();
                if (country != null) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase());
                }
            } else {
                // default to "en"
                buffer.append("en");
            }
            // add the model for the release build
            if ("REL".equals(Build.VERSION.CODENAME)) {
                final String model = DeviceUtils.deviceModel;
                if (model.length() > 0) {
                    buffer.append("; ");
                    buffer.append(model);
                }
            }
            final String id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }
            userAgent = String.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 bralefen/%s Mobile Safari/533.1", buffer, AppEnv.getVersionName());
        }
        return userAgent;
    }

    @Override
    public void dismiss() {
        // The session and the share component are released after the window closes. The session
        // field is cleared so that a second dismiss does not destroy the session again.
        super.dismiss();

        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }

        if (shareComponent != null) {
            shareComponent.release();
        }
    }

}
