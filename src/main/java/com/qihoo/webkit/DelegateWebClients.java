package com.qihoo.webkit;

import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The WebViewClient and WebChromeClient a SafeWebView keeps for itself. They hand each event on to
 * the clients set from outside, and carry the page's calls to the JavaScript interfaces through
 * prompt() rather than the WebView's own bridge: each page gets, for every interface, an object
 * whose @JavascriptInterface methods send their name and arguments as a prompt message.
 */
public class DelegateWebClients {

    private static final String PROMPT_PREFIX = "SafeWebView:";

    private final Map<String, Object> mInterfaces = new LinkedHashMap<>();
    private final DelegateWebViewClient mWebViewClient = new DelegateWebViewClient();
    private final DelegateWebChromeClient mWebChromeClient = new DelegateWebChromeClient();

    public DelegateWebViewClient getDelegateWebViewClient() {
        return mWebViewClient;
    }

    public DelegateWebChromeClient getDelegateWebChromeClient() {
        return mWebChromeClient;
    }

    public synchronized void addJavascriptInterface(Object object, String name) {
        mInterfaces.put(name, object);
    }

    public synchronized void removeJavascriptInterface(String name) {
        mInterfaces.remove(name);
    }

    public synchronized void clearJavascriptInterfaces() {
        mInterfaces.clear();
    }

    /** Defines each interface's object in the page, once per page. */
    private synchronized void injectInterfaces(WebView view) {
        for (Map.Entry<String, Object> entry : mInterfaces.entrySet()) {
            JSONArray methods = new JSONArray();
            for (Method method : entry.getValue().getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    methods.put(method.getName());
                }
            }
            String name = JSONObject.quote(entry.getKey());
            view.loadUrl("javascript:(function(){var n=" + name + ";if(window[n])return;var o={};"
                    + methods + ".forEach(function(m){o[m]=function(){return prompt('" + PROMPT_PREFIX
                    + "'+JSON.stringify({obj:n,func:m,args:Array.prototype.slice.call(arguments)}));};});"
                    + "window[n]=o;})()");
        }
    }

    /** Runs a prompt-borne call; false when the message is not one. */
    private synchronized boolean handleCall(String message, JsPromptResult result) {
        if (message == null || !message.startsWith(PROMPT_PREFIX)) {
            return false;
        }
        Object answer = null;
        try {
            JSONObject call = new JSONObject(message.substring(PROMPT_PREFIX.length()));
            Object target = mInterfaces.get(call.getString("obj"));
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            if (target != null) {
                for (Method method : target.getClass().getMethods()) {
                    if (method.getName().equals(call.getString("func"))
                            && method.isAnnotationPresent(JavascriptInterface.class)
                            && method.getParameterTypes().length == count) {
                        answer = method.invoke(target, convertArgs(method.getParameterTypes(), args));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.confirm(answer == null ? null : String.valueOf(answer));
        return true;
    }

    private static Object[] convertArgs(Class<?>[] types, JSONArray args) throws Exception {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (args.isNull(i)) {
                values[i] = null;
            } else if (type == int.class || type == Integer.class) {
                values[i] = args.getInt(i);
            } else if (type == long.class || type == Long.class) {
                values[i] = args.getLong(i);
            } else if (type == double.class || type == Double.class) {
                values[i] = args.getDouble(i);
            } else if (type == float.class || type == Float.class) {
                values[i] = (float) args.getDouble(i);
            } else if (type == boolean.class || type == Boolean.class) {
                values[i] = args.getBoolean(i);
            } else {
                values[i] = args.get(i).toString();
            }
        }
        return values;
    }

    public class DelegateWebViewClient extends WebViewClient {

        private WebViewClient mClient;

        public void setWebViewClient(WebViewClient client) {
            mClient = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return mClient != null && mClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return mClient != null && mClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mClient != null) {
                mClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectInterfaces(view);
            if (mClient != null) {
                mClient.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mClient != null) {
                mClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    public class DelegateWebChromeClient extends WebChromeClient {

        private WebChromeClient mClient;

        public void setWebChromeClient(WebChromeClient client) {
            mClient = client;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mClient != null) {
                mClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mClient != null) {
                mClient.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return mClient != null && mClient.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return mClient != null && mClient.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (handleCall(message, result)) {
                return true;
            }
            return mClient != null && mClient.onJsPrompt(view, url, message, defaultValue, result);
        }
    }
}
