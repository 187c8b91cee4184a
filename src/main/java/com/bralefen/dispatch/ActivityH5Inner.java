package com.bralefen.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.h5plugin.H5ShareComponent;
import com.bralefen.h5plugin.bridge.JSBridge;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.user.CookieUtils;
import com.bralefen.views.CommonWebView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The in-app web page screen: shows the page of the "URL" extra under a title bar, and answers the
 * page's bridge calls. Subclasses change the layout, window, views and bridge methods.
 */
@Route(path = "/activity/h5inner")
public class ActivityH5Inner extends BaseFragmentActivity implements View.OnClickListener {

    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHARE = "share";
    public static final String EXTRA_PUSH = "push";

    protected CommonWebView webView;
    protected JSBridge jsBridge;
    protected View headerLayout;
    protected TextView titleBar;
    protected String url;
    private H5ShareComponent shareComponent;

    public static Intent createIntent(Context context, String url, boolean share) {
        Intent intent = new Intent(context, ActivityH5Inner.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SHARE, share);
        return intent;
    }

    /**
     * The page opened from a push: the push travels along under "push".
     */
    public static Intent createIntentWithPush(Context context, String url, boolean share, PushBeanNew pushModel) {
        Intent intent = createIntent(context, url, share);
        intent.putExtra(EXTRA_PUSH, pushModel);
        return intent;
    }

    protected int getLayoutId() {
        return R.layout.activity_h5_inner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean restored = savedInstanceState != null;
        initWindow(intent, restored);
        setContentView(getLayoutId());
        initView(intent, savedInstanceState, restored);
        initWebViewStyle(restored);
        jsBridge = new JSBridge(getApplicationContext(), "H5Inner");
        shareComponent = H5ShareComponent.create(this);
        shareComponent.setWebView(webView);
        registerJsMethods();
        jsBridge.registerCallback(webView);
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        loadUrl(url);
    }

    protected void initWindow(Intent intent, boolean savedInstanceState) {
    }

    protected void initView(Intent intent, Bundle savedInstanceState, boolean savedInstanceState1) {
        url = intent != null ? intent.getStringExtra(EXTRA_URL) : null;
        headerLayout = findViewById(R.id.h5_inner_header);
        titleBar = (TextView) findViewById(R.id.h5_inner_title);
        View back = findViewById(R.id.h5_inner_back);
        if (back != null) {
            back.setOnClickListener(this);
        }
        if (titleBar != null && intent != null) {
            titleBar.setText(intent.getStringExtra(EXTRA_TITLE));
        }
        webView = (CommonWebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(HttpUtils.getUserAgent());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page without its own title keeps the one the caller gave.
                if (titleBar != null && TextUtils.isEmpty(titleBar.getText()) && !TextUtils.isEmpty(view.getTitle())) {
                    titleBar.setText(view.getTitle());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (jsBridge != null) {
                    jsBridge.handleJSCall(message);
                }
                result.cancel();
                return true;
            }
        });
    }

    protected void initWebViewStyle(boolean savedInstanceState) {
    }

    /**
     * The bridge methods every H5 screen offers; subclasses add their own after these.
     */
    protected void registerJsMethods() {
        shareComponent.register2(jsBridge);
    }

    protected void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        CookieUtils.syncCookies(this, url, null);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h5_inner_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseActivityH5InnerEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBusManager.getInstance().getBus().unregister(this);
        if (shareComponent != null) {
            shareComponent.release();
        }
        if (jsBridge != null) {
            jsBridge.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
