/*
 * Shows a web page in a full-screen, dialog-like overlay whose URL and sizing options come from
 * the launching intent. initViews sizes the overlay and content views from the screen size and an
 * optional height query parameter. It then sets up an optional Sonic session, the share component,
 * a JS bridge and the WebView clients before loading. Pages talk back through JS prompts: messages
 * prefixed "MyApp:" are parsed as JSON actions that can close the activity, and any other message
 * goes to the JS bridge. A navigation stays in the WebView only for whitelisted https URLs;
 * custom-scheme links go to the system and other URLs open in a browser, and both of these close
 * the activity. When an extra asks for it, the activity also listens on the event bus and closes
 * on a matching FinishDialogBean; onDestroy undoes all of this setup.
 */
package com.bralefen.main.activedialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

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
import com.bralefen.h5plugin.H5ShareComponent;
import com.bralefen.h5plugin.bridge.IJSBridgeMethod;
import com.bralefen.h5plugin.bridge.JSBridge;
import com.bralefen.h5plugin.sonic.SonicHelper;
import com.bralefen.h5plugin.sonic.SonicJavaScriptInterface;
import com.bralefen.h5plugin.sonic.SonicSessionClientImpl;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.utils.EmulatorCheck;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.CookieUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.CommonWebView;
import com.bralefen.utils.NetworkDetector;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/activity/h5dialog")
public class ActiveDialogActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String ACTIVITY_CLASS_NAME = "com.bralefen.main.activedialog.ActiveDialogActivity";
    public static final String TAG = "com.bralefen.main.activedialog.ActiveDialogActivity";
    /**
     * Intent extra keys read in initViews; each is read only when present, so a missing key leaves
     * the field at its default of false or -1.
     */
    private static final String EXTRA_FINISH_LIVE_END = "extra_finish_live_end";
    private static final String EXTRA_DIALOG_WIDTH = "extra_dialog_width";
    private static final String EXTRA_DIALOG_HEIGHT = "extra_dialog_height";
    private static final String EXTRA_DIALOG_HIDE_CLOSE = "extra_dialog_hide_close";

    /**
     * Reference dimensions that the page's height query value is scaled against when sizing the
     * web area.
     */
    private static final float DESIGN_WIDTH = 375f;
    private static final float DESIGN_HEIGHT = 291f;

    private CommonWebView webView;
    /**
     * Starts as the intent URL with extra parameters appended; shouldOverrideUrlLoading replaces
     * it with each whitelisted https page, and cookie syncing in onResume uses the current value.
     */
    public String url;
    /**
     * Raw JSON string from the "channl_box" extra, returned to the page when it calls
     * getDymaticJumpData.
     */
    private String channelBoxJson;

    private Button closeButton;
    private View overlayView, contentView;
    private boolean finishOnLiveEnd, hideClose;
    private String h5Token;

    /**
     * -1 means the extra was absent; a dialogHeight other than -1 replaces both computed heights
     * in initViews.
     */
    private int dialogWidth = -1, dialogHeight = -1;

    /**
     * Set in onPageStarted and reported together with the URL in onPageFinished.
     */
    private long pageStartTime;

    private JSBridge jsBridge;
    private H5ShareComponent shareComponent;
    private SonicSession sonicSession;
    /**
     * Created only when Sonic is switched on and a session was made; while it is non-null, loadUrl
     * loads through it instead of calling webView.loadUrl.
     */
    SonicSessionClientImpl sonicClient = null;

    /**
     * Answers the page's getDymaticJumpData call with the channel-box JSON, wrapped by
     * JSBridgeUtil.buildResult with code 0; it sends nothing when the callback id or the JSON is
     * empty, or when the JSON fails to parse.
     */
    private IJSBridgeMethod dynamicJumpHandler = new IJSBridgeMethod() {
        @Override
        public void onCall(String methodName, String callbackId, JSONObject params) {
            if (TextUtils.isEmpty(callbackId) || TextUtils.isEmpty(channelBoxJson)) {
                return;
            }
            JSONObject data = null;
            try {
                data = new JSONObject(channelBoxJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (data != null) {
                callJs(callbackId, JSBridgeUtil.buildResult(0, "", data));
            }
        }
    };

    /**
     * Passes the "event" parameter of a traceEvent call to the statistics wrapper; calls with no
     * params or an empty event are ignored, and no reply is ever sent to the page.
     */
    private IJSBridgeMethod traceEventHandler = new IJSBridgeMethod() {
        @Override
        public void onCall(String methodName, String callbackId, JSONObject params) {
            if (params != null) {
                String event = params.optString("event");
                if (!TextUtils.isEmpty(event)) {
                    EventAgentWrapper.onEvent(ActiveDialogActivity.this, event);
                }
            }
        }
    };

    /**
     * The persistable-state overload only calls super; all setup happens in the single-argument
     * onCreate.
     */
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Must run after webView is found and after initShareComponent, because it attaches the bridge
     * to webView and lets the share component register its own methods first.
     */
    private void initJsBridge() {
        jsBridge = new JSBridge(getApplicationContext(), "H5Inner");
        jsBridge.registerCallback(webView);
        if (shareComponent != null) {
            shareComponent.register2(jsBridge);
        }
        jsBridge.registerMethod("traceEvent", traceEventHandler);
        jsBridge.registerMethod("getDymaticJumpData", dynamicJumpHandler);
    }

    private void initShareComponent() {
        shareComponent = H5ShareComponent.create(this);
        shareComponent.setWebView(webView);
    }

    /**
     * Depends on url, so it must run after appendQueryParams; the session is created for the final
     * URL with its network and emulator parameters.
     */
    private void initSonic() {
        if (SonicHelper.isSonicSwitchOn()) {
            SonicHelper.initSonicEngine();
            SonicSessionConfig config = new SonicSessionConfig.Builder()
                    .setSupportLocalServer(true)
                    .setReloadInBadNetwork(false)
                    .build();
            sonicSession = SonicEngine.getInstance().createSession(url, config);
            if (null != sonicSession) {
                sonicClient = new SonicSessionClientImpl();
                sonicSession.bindClient(sonicClient);
            }
        }
    }

    /**
     * Runs after the chrome client is set: it removes the "searchBoxJavaBridge_" interface,
     * exposes the Sonic client to pages as "sonic", and turns off saving of passwords and form
     * data.
     */
    private void configureSonicWebView() {
        if (SonicHelper.isSonicSwitchOn() && webView != null) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.addJavascriptInterface(new SonicJavaScriptInterface(sonicClient), "sonic");
            WebSettings settings = webView.getSettings();
            settings.setAllowContentAccess(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a(ACTIVITY_CLASS_NAME, "onCreate", true);
        showSnakBar(false);
        // The title feature and full-screen flags are applied before super.onCreate and
        // setContentView, because a window feature must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // With no network the activity closes before the layout is inflated, so initViews never
        // runs; the null checks in onDestroy cover the fields that stay unset.
        if (!HttpUtils.isNetworkAvailable(this)) {
            finish();
            ActivityAgent.a(ACTIVITY_CLASS_NAME, "onCreate", false);
            return;
        }
        setContentView(R.layout.Y);
        initViews();
        // Registers only when the extra asked for it, and guards against registering twice;
        // onDestroy unregisters under the same condition.
        if (finishOnLiveEnd && !EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        ActivityAgent.a(ACTIVITY_CLASS_NAME, "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a(ACTIVITY_CLASS_NAME, "onResume", true);
        super.onResume();
        // Re-syncs cookies for the current url on every resume, using the h5token extra when one
        // was given.
        CookieUtils.syncCookies(this, url, h5Token);
        ActivityAgent.a(ACTIVITY_CLASS_NAME, "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        // Any exception while reading extras is swallowed, which can leave url null; the empty-url
        // check below then shows a toast and closes the activity.
        try {
            Intent intent = getIntent();
            channelBoxJson = intent.getStringExtra("channl_box");
            url = intent.getStringExtra("URL");
            if (intent.hasExtra("h5token")) {
                h5Token = intent.getStringExtra("h5token");
            }
            if (intent.hasExtra(EXTRA_FINISH_LIVE_END)) {
                finishOnLiveEnd = intent.getBooleanExtra(EXTRA_FINISH_LIVE_END, false);
            }
            if (intent.hasExtra(EXTRA_DIALOG_WIDTH)) {
                dialogWidth = intent.getIntExtra(EXTRA_DIALOG_WIDTH, -1);
            }
            if (intent.hasExtra(EXTRA_DIALOG_HEIGHT)) {
                dialogHeight = intent.getIntExtra(EXTRA_DIALOG_HEIGHT, -1);
            }
            if (intent.hasExtra(EXTRA_DIALOG_HIDE_CLOSE)) {
                hideClose = intent.getBooleanExtra(EXTRA_DIALOG_HIDE_CLOSE, false);
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.tE));
            finish();
            return;
        }
        // The network type and emulator flag are added before sizing, so getHeightParam reads the
        // final URL and the page receives both parameters.
        url = appendQueryParams(url);
        float heightParam = getHeightParam();
        overlayView = findViewById(R.id.Ln);
        overlayView.setOnClickListener(this);
        ViewGroup.LayoutParams overlayParams = overlayView.getLayoutParams();
        int contentViewWidth = DisplayUtils.getScreenWidth();
        int contentViewHeight = DisplayUtils.getScreenHeight();
        // Portrait defaults: the web area is a square as wide as the screen, and the overlay
        // covers the full screen.
        int webViewHeight = contentViewWidth;
        int webViewWidth = contentViewWidth;
        if (Utils.isLandscape(this)) {
            // In landscape the overlay is three quarters of the screen width wide and as tall as
            // the screen width, and the web area starts as a square of the overlay width; for
            // example, a 2000 px screen width gives 1500 px.
            contentViewWidth = DisplayUtils.getScreenWidth() * 3 / 4;
            contentViewHeight = DisplayUtils.getScreenWidth();
            webViewWidth = contentViewWidth;
            webViewHeight = contentViewWidth;
            // A height of 0.1 or less, including the 0 returned for a missing or unparsable value,
            // keeps the square.
            if (heightParam > 0.1) {
                // Landscape scales the width by 291 divided by the height; for example, height=582
                // gives 0.5, so a 1500 px overlay holds a web area 750 px wide and 1500 px tall.
                float ratio = DESIGN_HEIGHT / heightParam;
                webViewWidth = (int) (contentViewWidth * ratio);
                webViewHeight = contentViewWidth;
            }
        } else {
            if (heightParam > 0.1) {
                // Portrait scales the height by the height value divided by 375; for example,
                // height=291 on a 1080 px screen gives 0.776, so the web area is 1080 by 838 px.
                float ratio = heightParam / DESIGN_WIDTH;
                webViewWidth = contentViewWidth;
                webViewHeight = (int) (contentViewWidth * ratio);
            }
        }

        overlayParams.width = contentViewWidth;
        // An explicit dialog height overrides the computed height of both the overlay and the
        // content view, while widths are always computed.
        if (dialogHeight != -1) {
            overlayParams.height = dialogHeight;
        } else {
            overlayParams.height = contentViewHeight;
        }
        overlayView.setLayoutParams(overlayParams);

        contentView = findViewById(R.id.Ya);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = webViewWidth;
        if (dialogHeight != -1) {
            params.height = dialogHeight;
        } else {
            params.height = webViewHeight;
        }
        contentView.setLayoutParams(params);

        closeButton = (Button) findViewById(R.id.io);
        if (Utils.isLandscape(this)) {
            // Resets the close button's top margin to 0 in landscape; the cast requires the
            // button's parent to be a LinearLayout.
            LinearLayout.LayoutParams closeParams = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
            closeParams.setMargins(0, DisplayUtils.dip2px(0F), 0, 0);
            closeButton.setLayoutParams(closeParams);
        }
        closeButton.setOnClickListener(this);
        if (hideClose) {
            ViewUtils.hideView(closeButton);
        }
        // The order matters: the Sonic session exists before loading, and the share component must
        // exist before initJsBridge registers it on the bridge.
        initSonic();
        webView = (CommonWebView) findViewById(R.id.XZ);
        initShareComponent();
        initJsBridge();
        // A transparent background lets whatever is behind the web content show through around the
        // page.
        webView.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebViewMonitorWebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                // The JSON action follows the 6-character prefix; for example,
                // "MyApp:{\"func\":\"closeWebViewDialog\"}" closes the activity with RESULT_OK.
                // The share component sees every such action before the func check.
                if (message.startsWith("MyApp:")) {
                    String subStr = "";
                    if (!TextUtils.isEmpty(message) && message.length() > 6) {
                        subStr = message.substring(6, message.length());
                    }
                    if (!TextUtils.isEmpty(subStr)) {
                        try {
                            JSONObject action = new JSONObject(subStr);
                            if (shareComponent != null) {
                                shareComponent.handleH5Call(action);
                            }
                            if (!action.isNull("func")) {
                                String funcName = action.getString("func");
                                // callAppSign closes the activity only when an args array is
                                // present; if its first element is not a boolean, getBoolean
                                // throws, the catch below logs it, and the activity stays open.
                                if (!TextUtils.isEmpty(funcName) && funcName.equals("callAppSign")) {
                                    if (!action.isNull("args")) {
                                        JSONArray args = action
                                                .getJSONArray("args");
                                        @SuppressWarnings("unused")
                                        boolean putin = args.getBoolean(0);
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("closeWebViewDialog")) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any other prompt text goes to the JS bridge, which dispatches it to
                    // registered methods such as traceEvent.
                    if (jsBridge != null) {
                        jsBridge.handleJSCall(message);
                    }
                }
                // Cancelling the result and returning true stops the WebView from showing a native
                // prompt dialog for any message.
                result.cancel();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                // A page calling window.close() is handled as a Back press on the activity.
                onBackPressed();
                super.onCloseWindow(window);
            }

        });
        configureSonicWebView();

        webView.getSettings().setUserAgentString(HttpUtils.getUserAgent());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, compatibility mode lets https pages load some http resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        // Fixes text zoom at 100% so the system font size does not rescale the page.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewMonitorWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LivingLog.writeLog(TAG, "shouldOverrideUrlLoading url = " + url);
                // Links with this custom scheme go to whichever activity handles them, and the
                // dialog closes even when no handler is found.
                if (!TextUtils.isEmpty(url) && url.startsWith("hualiantv://")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                    return true;
                }

                // The network type is appended to every navigated URL before the scheme checks
                // below.
                Map<String, String> params = new HashMap<>();
                String type = NetworkDetector.getNetworkType(ActiveDialogActivity.this);
                params.put("network", type);
                url = JumpUtils.H5Inner.appendParams(url, params);
                if (!url.startsWith("https://") && !url.startsWith("http://")
                        && !url.startsWith("hualiantv://")) {
                    // Other schemes never navigate: mailto links are dropped silently and the rest
                    // show a toast.
                    if (!url.startsWith("mailto:")) {
                        ToastUtils.showToastText(ActiveDialogActivity.this, StringUtils.getFormattedString(R.string.tH));
                    }
                    return true;
                }

                // Only whitelisted https pages load in place, and each becomes the stored url;
                // plain http and hosts not on the list open in the browser and close the dialog.
                if (url.startsWith("https://") && isWhitelistedUrl(url)) {
                    ActiveDialogActivity.this.url = url;
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    JumpUtils.H5Inner.openUrlInBrowser(AppEnvLite.getAppContext(), url);
                    finish();
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.Yb).setVisibility(View.VISIBLE);
                pageStartTime = System.currentTimeMillis();
                HLog.info("H5", "ActiveDialogActivity onPageStarted url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LivingLog.writeLog(TAG, "onPageFinished ");
                HLog.info("H5", "ActiveDialogActivity onPageFinished url = " + url);
                // When a Sonic session exists, its client is told that the page has finished.
                if (SonicHelper.isSonicSwitchOn() && sonicSession != null) {
                    sonicSession.getSessionClient().pageFinish(url);
                }
                findViewById(R.id.Yb).setVisibility(View.GONE);

                EventAgentWrapper.webViewLoadEvent(url, pageStartTime);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                HLog.info("H5", "ActiveDialogActivity onReceivedError code=" + errorCode
                        + ",desc=" + description + ", url = " + failingUrl);
                LivingLog.writeLog(TAG, "onReceivedError code=" + errorCode + ",desc="
                        + description);
                // Lookup, connect and timeout errors only show a toast; any other error opens the
                // activity's url field with ACTION_VIEW and shows a different toast.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_CONNECT
                        || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    ToastUtils.showToastText(ActiveDialogActivity.this, StringUtils.getFormattedString(R.string.am));
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    ToastUtils.showToastText(ActiveDialogActivity.this, StringUtils.getFormattedString(R.string.tF));
                }
                findViewById(R.id.Yb).setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // With Sonic on, resources are requested from the session client; when there is no
                // session the method returns null, which makes the WebView load the resource
                // itself.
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
        // Downloads are handed to an external viewer; if nothing can handle them, the exception is
        // logged and nothing else happens.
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
        loadUrl(url);
    }

    /**
     * Reads the "height" query parameter as a float; for example, "?height=291" gives 291.0, while
     * a missing, empty or unparsable value gives 0, which callers treat as absent.
     */
    private float getHeightParam() {
        Uri mUri = Uri.parse(url);
        float heightValue = 0;
        String heightStr = mUri.getQueryParameter("height");
        if (!TextUtils.isEmpty(heightStr)) {
            heightValue = NumberUtils.parseFloatOr(heightStr, 0);
        }
        return heightValue;
    }

    /**
     * Does nothing for an empty url; otherwise cookies are synced first, then non-web schemes get
     * a toast, whitelisted URLs load, and any other URL opens in the browser and closes the
     * activity.
     */
    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            CookieUtils.syncCookies(this, url, h5Token);
            if (!url.startsWith("https://") && !url.startsWith("http://")
                    && !url.startsWith("hualiantv://")) {
                ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.tH));
            } else {
                if (isWhitelistedUrl(url)) {
                    // With a Sonic client, loading starts through clientReady after the client is
                    // handed the WebView; otherwise the monitor is notified before a plain
                    // loadUrl.
                    if (sonicClient != null && SonicHelper.isSonicSwitchOn()) {
                        sonicClient.setWebView(webView);
                        sonicClient.clientReady();
                    } else {
                        WebViewMonitorHelper.getInstance().onLoadUrl(webView, url);
                        webView.loadUrl(url);
                    }
                } else {
                    JumpUtils.H5Inner.openUrlInBrowser(AppEnvLite.getAppContext(), url);
                    finish();
                }
            }
        }
    }

    /**
     * Appends "network" and "isEmulator" (the text "true" or "false") through
     * JumpUtils.H5Inner.appendParams.
     */
    private String appendQueryParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        String type = NetworkDetector.getNetworkType(this);
        params.put("network", type);
        EmulatorCheck emulatorCheck = EmulatorCheck.getInstance();
        boolean isEmulator = emulatorCheck.isEmulator();
        params.put("isEmulator", isEmulator + "");
        return JumpUtils.H5Inner.appendParams(url, params);
    }

    /**
     * Accepts a URL only if its host is dot-separated alphanumeric labels and matches the fixed
     * list of host suffixes or the one exact host; null, a missing host or any exception during
     * parsing all return false.
     */
    private boolean isWhitelistedUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            // These checks run on the whole URL string, so "-.", ".-" or a backslash anywhere,
            // even in the path, rejects the URL.
            if (url.contains("-.")) {
                return false;
            }
            if (url.contains(".-")) {
                return false;
            }
            if (url.indexOf('\\') >= 0) {
                return false;
            }
            String domain = Uri.parse(url).getHost();
            if (domain == null) {
                return false;
            }
            // The pattern allows no hyphens or underscores in the host and needs at least one dot;
            // for example, "localhost" fails.
            Pattern domainPattern = Pattern.compile("[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+");
            Matcher matcher = domainPattern.matcher(domain);
            if (!matcher.matches()) {
                return false;
            }
            // Every suffix starts with a dot, so a host that only contains a listed name in its
            // middle fails; a bare suffix domain passes only for the one host compared with
            // equals.
            if (domain.endsWith(".360.cn") || domain.endsWith(".360.com") || domain.endsWith(".so.com")
                    || domain.endsWith(".360kan.com") || domain.endsWith(".360pay.cn")
                    || domain.endsWith(".alipay.com") || domain.equals("liveapp.example")
                    || domain.endsWith(".liveapp.example")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends the result to the page's callback id; it does nothing once the WebView is destroyed or
     * when the id is empty.
     */
    private void callJs(String callback, JSONObject para) {
        if (webView != null && !TextUtils.isEmpty(callback)) {

            webView.callbackJS(callback, para);
        }
    }

    /**
     * A tap on the close button or on the overlay closes the activity.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.io) {
            finish();
        } else if (i == R.id.Ln) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Setting both animations to 0 right after finishing removes the exit transition.
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView from its parent before stopping and destroying it, and swallows any
        // failure so the cleanup below still runs.
        try {
            if (webView != null) {
                ViewParent mViewParent = webView.getParent();
                if (mViewParent != null) {
                    ((ViewGroup) mViewParent).removeView(webView);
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
        // Unregisters under the same condition used for registering, then destroys the Sonic
        // session and releases the share component before super.onDestroy.
        if (finishOnLiveEnd && EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }
        if (shareComponent != null) {
            shareComponent.release();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread; it closes the activity only if this instance opted in through
     * the extra and the event's finish flag is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishDialogBean data) {
        if (finishOnLiveEnd && data != null && data.finish) {
            finish();
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.a(ACTIVITY_CLASS_NAME, "onRestart", true);
        super.onRestart();
        ActivityAgent.a(ACTIVITY_CLASS_NAME, "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a(ACTIVITY_CLASS_NAME, "onStart", true);
        super.onStart();
        ActivityAgent.a(ACTIVITY_CLASS_NAME, "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a(ACTIVITY_CLASS_NAME, "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
