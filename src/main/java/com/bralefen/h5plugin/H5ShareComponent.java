/*
 * Turns share requests from H5 pages into native share UI and reports the outcome back to the
 * page. Requests arrive either as a raw {func, args} object through handleH5Call or as named
 * fields through the callShare bridge method added by register2. Both go to share, which opens a
 * chooser popup for an empty or "all" target and shares directly otherwise. Only a bridge call
 * that carries a callback stores pendingShare, and a later share result from the event bus is sent
 * to that callback on the web view. The constructor subscribes to the event bus and only release
 * unsubscribes; setWebView must come before a result arrives, or the reply is skipped.
 */
package com.bralefen.h5plugin;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bralefen.dispatch.ShareResaultEventBusModel;
import com.bralefen.env.AppEnv;
import com.bralefen.h5plugin.bean.CallShareData;
import com.bralefen.h5plugin.bridge.IJSBridgeMethod;
import com.bralefen.h5plugin.bridge.JSBridge;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.CommonWebView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5ShareComponent  {

    private static final String TAG = "H5ShareComponent";

    private Context context;

    @NonNull
    private CommonWebView webView;

    public H5ShareComponent(@NonNull Context context) {
        this.context = context;
        // Checks first because EventBus throws if the same subscriber is registered twice.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
    }

    public static H5ShareComponent create(@NonNull Context context) {
        return new H5ShareComponent(context);
    }

    public void setWebView(@NonNull CommonWebView webView) {
        this.webView = webView;
    }

    public void release() {
        // Clears the pending callback and the context, so a later share result finds nothing to
        // answer.
        pendingShare = null;
        context = null;
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
    }

    public void register2(JSBridge jsBridge) {
        jsBridge.registerMethod("callShare", callShareMethod);
    }

    /**
     * 处理 H5 发起的 callShare 与 callShareTo 调用
     */
    public void handleH5Call(JSONObject json) {
        try {
            if (!json.isNull("func")) {
                String func = json.getString("func");
                // callShare args are positional: 0 to 4 are relateId, url, title, desc and
                // imageUrl, and 5 to 7 are the optional weixin user name, path and type. At least
                // five entries are required, and the target is fixed to "all", so the chooser
                // popup is shown.
                if (!TextUtils.isEmpty(func) && func.equals("callShare")) {
                    if (!json.isNull("args")) {
                        JSONArray jsArray = json.getJSONArray("args");
                        if (jsArray != null && jsArray.length() >= 5) {
                            jsArray.getString(0);
                            // optString and optInt give "" and 0 for a missing index, so an array
                            // of exactly five entries still shares.
                            String weixinUserName = jsArray.optString(5);
                            String weixinPath = jsArray.optString(6);
                            int weixinType = jsArray.optInt(7);
                            share(jsArray.getString(0), jsArray.getString(1), jsArray.getString(2), jsArray.getString(3),
                                    jsArray.getString(4), "all", "",
                                    weixinUserName, weixinPath, weixinType);
                        }
                    }
                } else if (!TextUtils.isEmpty(func) && func.equals("callShareTo")) {
                    if (!json.isNull("args")) {
                        JSONArray jsArray = json.getJSONArray("args");
                        if (jsArray != null && jsArray.length() >= 6) {
                            String weixinUserName = jsArray.optString(6);
                            String weixinPath = jsArray.optString(7);
                            int weixinType = jsArray.optInt(8);
                            share(jsArray.getString(0), jsArray.getString(1), jsArray.getString(2), jsArray.getString(3),
                                    jsArray.getString(4), jsArray.getString(5), "",
                                    weixinUserName, weixinPath, weixinType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON or share error is only printed and the request is dropped; this path never
            // sets pendingShare.
            e.printStackTrace();
        }
    }

    private void share(String relateId, String url, String title, String desc, String imageUrl,
                       String shareTo, String sharePage, String weixinUserName, String weixinPath, int weixinType) {
        EventAgentWrapper.onShareButtonClick(AppEnv.getContext(), "h5");
        // Compared without case, so "ALL" also opens the chooser; any other non-empty value goes
        // to shareDirect as the target.
        if (TextUtils.isEmpty(shareTo) || "all".equalsIgnoreCase(shareTo)) {
            SharePopupMenu popupMenu = new SharePopupMenu(context);
            popupMenu.setH5Share(relateId, url, title, desc, imageUrl, sharePage);
            popupMenu.setWeixinTarget(weixinUserName, weixinPath, weixinType);
            popupMenu.showDialog(true);
        } else {
            SharePopupMenu.shareDirect(context, relateId, url, title, desc, imageUrl, shareTo, sharePage,
                    weixinUserName, weixinPath, weixinType);
        }
    }

    /**
     * Bridge handler for callShare: it reads named fields (missing ones become "" or 0), starts
     * the share, and then keeps the callback and the original params for the result event. A call
     * without a callback clears any earlier pending one.
     */
    private IJSBridgeMethod callShareMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject json) {
            if (json != null) {
                String relateId = json.optString("relateId");
                String url = json.optString("url");
                String title = json.optString("title");
                String desc = json.optString("desc");
                String imageUrl = json.optString("imageUrl");
                String shareTo = json.optString("shareTo");
                String sharePage = json.optString("sharePage");
                String weixinUserName = json.optString("wxUname");
                String weixinPath = json.optString("wxPath");
                int weixinType = json.optInt("wxType");
                share(relateId, url, title, desc, imageUrl, shareTo, sharePage,
                        weixinUserName, weixinPath, weixinType);
                if (TextUtils.isEmpty(callback)) {
                    pendingShare = null;
                } else {
                    pendingShare = new CallShareData();
                    pendingShare.callback = callback;
                    pendingShare.params = json;
                }
            }
        }
    };

    // 暂存一次 callShare 的回调和参数，分享结束后将结果回调给H5
    private CallShareData pendingShare;

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the web view callback is made.
     * The reply is {result, shareTo, timestamp, params}: result is 1 when errorCode is 0 and -1
     * for any other code, e.g. errorCode 2 gives -1. It is wrapped by JSBridgeUtil.buildResult
     * with code 0 and an empty message, and nothing is sent when no share is pending or it has no
     * callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareResaultEventBusModel result) {
        if (pendingShare == null || pendingShare.callback == null || result == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("result", result.errorCode == 0 ? 1 : -1);
            object.put("shareTo", result.shareTo);
            object.put("timestamp", System.currentTimeMillis());
            object.put("params", pendingShare.params);
            if (webView != null && !TextUtils.isEmpty(pendingShare.callback)) {
                JSONObject jsonString = JSBridgeUtil.buildResult(0, "", object);
                webView.callbackJS(pendingShare.callback, jsonString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
