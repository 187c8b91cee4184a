/*
 * Runs an H5 plugin page in a transparent WebView laid over a live-room screen and connects it to
 * native features. initView builds the WebView, registers every named bridge method with the
 * JSBridge and installs the clients. From then on, JSON calls from the page, sent as prompt or
 * console messages, reach processJsPrompt and are dispatched to the matching IJSBridgeMethod
 * field. Many of those methods only store the name of a page function, and the public notify and
 * onHost methods later invoke it through callbackJS. loadUrl clears the stored names, waits for an
 * exchanged token when one is needed, writes cookies in syncCookie and loads through webLoadUrl.
 * Sub WebViews are tracked in a map keyed by URL, and destroy releases the bridge, the sensor, the
 * WebViews and the shared references.
 */
package com.bralefen.h5plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bytedance.android.monitor.webview.WebViewMonitorHelper;
import com.bytedance.android.monitor.webview.WebViewMonitorWebChromeClient;
import com.bytedance.android.monitor.webview.WebViewMonitorWebViewClient;
import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.audio.BralefenAudioPlayer;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.SendCardBean;
import com.bralefen.bean.chat.ChatPRoomInComeBean;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.h5plugin.bean.WebAppData;
import com.bralefen.h5plugin.bean.WebAppLiveItemBean;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.bralefen.h5plugin.bridge.IJSBridgeMethod;
import com.bralefen.h5plugin.bridge.JSBridge;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.utils.EmulatorCheck;
import com.bralefen.payment.MallPayManager;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.proom.holder.H5Holder;
import com.bralefen.proom.view.ShowGiftPannelParams;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.CookieUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.CommonWebView;
import com.bralefen.views.H5PluginWebView;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.uitl.PlayViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one host screen. initView must run before most methods do anything, because
 * webView, container, jsBridge and listener are null until then and again after destroy.
 */
public class H5PluginManager {

    public static final boolean DEBUG_FLAG = false;
    public static final String BLANK_URL = "about:blank";
    public static final boolean ENABLED_FLAG = true;
    private static final int MULTI_PAGE_COUNT = 3;
    private static final String TAG = "H5PluginManager";
    /**
     * Result code that JSBridgeUtil.buildResult puts in every successful reply to the page; the
     * error replies in this class use non-zero codes such as 90000, 90001, 91001 and 92001.
     */
    private static final int SUCCESS_CODE = 0;
    private static final boolean ON_FLAG = true;
    /**
     * Appended directly to the absolute path of the app's files directory to form the WebView app
     * cache path.
     */
    private static final String APP_CACHE_DIR = "H5plugin_app_cache/";
    /**
     * Static, so it is shared by every instance. setH5Enabled and reset write it; isH5Supported
     * returns it for logged-out users, and loadUrl reads it to decide whether to load without a
     * token.
     */
    private static boolean h5Enabled=true;

    /**
     * Each of these fields holds the name of a page function registered through the bridge, and
     * null means that none is registered. resetState clears most of them on every loadUrl, but
     * emotionCellsCallback and roomInfoCallback are not among them and survive a new page.
     */
    private String messageChannelCallback = null;
    private String roomCallback = null;
    private String publicRoomInfoCallback = null;
    private String emotionCellsCallback = null;
    private String keyboardCallback = null;
    private String lifeCycleCallback = null;
    private String menuClickCallback = null;
    private String keyEventCallback = null;
    private String clearScreenCallback = null;
    private String screenSizeCallback = null;
    private String popViewCallback = null;
    private String shakeCallback = null;    // 摇一摇回调
    private boolean landscape = false;

    private Context context;
    /**
     * Set through setActionCallback and dropped in destroy; both bridge methods that use it check
     * it for null first.
     */
    private ProomActionCallback actionCallback;

    private ViewGroup container;
    private H5PluginWebView webView;
    private H5PluginListener listener;
    private JSBridge jsBridge;
    private H5ShareComponent shareComponent;
    /**
     * URL last requested through loadUrl. It is set to empty for about:blank, on a fatal load
     * error and in reset, and exchangeToken reloads it after a token arrives when no URL is
     * pending.
     */
    private String currentUrl;
    /**
     * URL that is waiting for exchangeToken to finish. It is cleared once syncCookie has loaded
     * it, and also when the token exchange fails.
     */
    private String pendingUrl;
    /**
     * Last watch-data request. loadWatchItems and loadWatchData both cancel it before they queue a
     * new one, so the two cancel each other as well.
     */
    private HttpTask currentTask;
    /**
     * Set in onPageStarted and passed with the URL to the load-time event in onPageFinished.
     */
    private long pageStartTime;

    private Sensor accelerometer;   // 加速度传感器
    private SensorManager sensorManager;
    /**
     * Time of the last accelerometer sample that was processed; it starts at 0, so the first
     * sample sees a very large interval and a speed near zero.
     */
    private long lastShakeTime;
    /**
     * Previous accelerometer reading, compared with each new one. It starts at 0, 0, 0.
     */
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Samples that arrive less than this many milliseconds after the last processed one are
     * dropped, and they do not update lastX, lastY or lastZ.
     */
    private static final int SHAKE_INTERVAL_MS = 50;    // 检测间隔
    /**
     * Static, so a threshold set by one page applies to every instance. Its default is 30, and
     * registerShakeCallback replaces it with the page's "threshold" value.
     */
    private static int shakeThreshold = 30;

    /**
     * Token received from exchangeToken. It is null until the exchange succeeds, and again after a
     * failure or destroy; loadUrl uses null to decide whether to wait.
     */
    private String token;
    /**
     * True while an exchange request is in flight, so loadUrl does not start a second one.
     */
    private AtomicBoolean tokenRequesting = new AtomicBoolean(false);
    /**
     * Latest permission request from the page. The dialog buttons act on this field, so a cancel
     * that nulls it makes the buttons do nothing.
     */
    private PermissionRequest permissionRequest;
    /**
     * Created on the first insufficient-balance case and then reused; see showNoBalanceDialog.
     */
    private CustomDialogNew noBalanceDialog = null;
    private MallPayManager mallPayManager;
    private SharePopupMenu sharePopupMenu;
    /**
     * Sub WebViews keyed by the URL they were opened with, or by hotAreaKey in debug mode. destroy
     * sets the map to null, and getSubWebView and removeSubWebView check for that.
     */
    private HashMap<String, H5PluginWebView> subWebViews = new HashMap();
    /**
     * Set from "isDebug" by showWebView. While true, setHotList draws each hot region as a sub
     * WebView and new sub WebViews get a fixed background color.
     */
    private boolean debugMode = false;
    /**
     * Set by notifyClearScreen. While true, setWebViewVisible(true) still hides the WebView.
     */
    private boolean clearScreenMode = false;
    private boolean proomMode;

    /**
     * Answers with the host's view rectangles, converted from pixels to dp. Example: a rect with
     * top 300 px under a 75 px status bar is reported with top px2dp(225). Any failure, including
     * a missing listener or null map, gets code 90001.
     */
    private IJSBridgeMethod getAnchorsMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            // Without a callback there is no way to answer, so nothing is computed.
            if (TextUtils.isEmpty(callback)) {
                return;
            }

            if(listener == null){
                callbackJS(callback, JSBridgeUtil.buildResult(90001, "could not found anchors", null));
                return ;
            }
            HashMap<String, Rect> areas = listener.getViewRects();

            if(null == areas){
                callbackJS(callback, JSBridgeUtil.buildResult(90001, "could not found anchors", null));
                return ;
            }

            // Only top and bottom are shifted by the status bar height; left and right are
            // converted as they are.
            int status_bar_height = DisplayUtils.getStatusBarHeight(BaseApplication.getContext()) ;

            try {
                JSONObject argsJson = new JSONObject();

                // Each key of the host's map becomes a key of the reply, holding that rect's left,
                // top, right and bottom.
                for (String key : areas.keySet()) {

                    Rect area = areas.get(key);

                    JSONObject areaJson = new JSONObject();
                    areaJson.put("left",PlayViewUtil.px2dp(area.left));
                    areaJson.put("top",PlayViewUtil.px2dp(area.top-status_bar_height));
                    areaJson.put("right",PlayViewUtil.px2dp(area.right));
                    areaJson.put("bottom",PlayViewUtil.px2dp(area.bottom-status_bar_height));
                    argsJson.put(key, areaJson);
                }

                LivingLog.e(TAG, "JSGetAnchors result " + argsJson.toString());
                callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", argsJson));
            } catch (JSONException e) {
                e.printStackTrace();
                callbackJS(callback, JSBridgeUtil.buildResult(90001, "could not found anchors", null));
            }

        }
    };

    /**
     * Turns the page's "areaList" of dp rectangles into pixel Rects and hands them to setHotList.
     * There is no reply to the callback.
     */
    private IJSBridgeMethod setHotRegionsMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            LivingLog.e(TAG, "JSSetHotRegions");
            // A call without data leaves the current hot regions unchanged.
            if (data == null) {
                return;
            }

            ArrayList<Rect> rects = new ArrayList<>();
            try {
                // A missing "areaList" throws JSONException, which sets rects to null and so
                // clears every hot region. An empty array instead passes an empty list.
                JSONArray regionsJson = data.getJSONArray("areaList");
                if (regionsJson != null && regionsJson.length() > 0) {
                    for (int i = 0; i < regionsJson.length(); i++) {
                        JSONObject jsonObject = (JSONObject) regionsJson.get(i);
                        if (jsonObject == null) {
                            continue;
                        }
                        Rect rect = new Rect();
                        // Missing edges count as 0 through optInt, and each value is scaled with
                        // dp2px.
                        rect.top = PlayViewUtil.dp2px(jsonObject.optInt("top"));
                        rect.left = PlayViewUtil.dp2px(jsonObject.optInt("left"));
                        rect.right = PlayViewUtil.dp2px(jsonObject.optInt("right"));
                        rect.bottom = PlayViewUtil.dp2px(jsonObject.optInt("bottom"));

                        LivingLog.e(TAG, "hot area: top-left-right-bot:" + rect.top + "," + rect.left
                                + "," + rect.right + "," + rect.bottom);
                        rects.add(rect);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                rects = null;
            }
            setHotList(rects);

        }
    };

    /**
     * Ignores the data and callback. It stores the bubble-closed preference and posts a fixed
     * string event on the event bus.
     */
    private IJSBridgeMethod closeDialogMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            PreferenceManagerLite.setBoolean("is_show_free_gift_bubble_close", true);
            EventBusManager.getInstance().getEventBus().post("show_pop_card_tips");
        }
    };


    /**
     * Posts a SendCardBean on the event bus only when both "anchorid" and "itemid" are present and
     * non-empty. A missing key throws JSONException, which is caught, and nothing is posted.
     */
    private IJSBridgeMethod sendItemCardMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {

            try {
                String anchorId = data.getString("anchorid");
                String itemId = data.getString("itemid");
                if (TextUtils.isEmpty(anchorId) || TextUtils.isEmpty(itemId)) {
                    return;
                }
                SendCardBean sendCardBean = new SendCardBean(anchorId, itemId);
                EventBusManager.getInstance().getEventBus().post(sendCardBean);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Shows or hides the main WebView. A missing or invalid "show" hides it, and in that case
     * debugMode keeps its old value because getBoolean throws before "isDebug" is read.
     */
    private IJSBridgeMethod showWebViewMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (data != null) {
                try {
                    boolean show = data.getBoolean("show");
                    setWebViewVisible(show);
                        debugMode = data.optBoolean("isDebug", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    setWebViewVisible(false);
                }
            } else {
                setWebViewVisible(false);
            }
        }
    };
    /**
     * Set through setLayoutInfoListener. getLayoutInfo only forwards to it and never answers the
     * page's callback.
     */
    private ProomLayoutInfoListener layoutInfoListener;
    private IJSBridgeMethod getLayoutInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if(layoutInfoListener != null) {
                layoutInfoListener.onGetLayoutInfo();
                LivingLog.log("H5PluginManager", "method_getLayoutInfo--->info");
            }
        }
    };

    /**
     * The stored name is cleared on an empty callback. showEmotionCells below calls a fixed
     * function name rather than this field.
     */
    private IJSBridgeMethod showEmotionCellsMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                emotionCellsCallback=null;
            } else {
                emotionCellsCallback =  callback;
            }
        }
    };

    /**
     * Stores the function that onRoomChanged calls with user, author and live id.
     */
    private IJSBridgeMethod registerRoomCallbackMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                roomCallback = null;
            } else {
                roomCallback = callback;
            }
        }
    };

    /**
     * Stores the function used by notifyMenuClick and notifyMenuItemClick.
     */
    private IJSBridgeMethod registerMenuClickMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                menuClickCallback = null;
            } else {
                menuClickCallback = callback;
            }
        }
    };

    /**
     * Stores the function that onHostResume, onHostPause and onHostDestroy call with "state".
     */
    private IJSBridgeMethod registerLifeCycleMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                lifeCycleCallback = null;
            } else {
                lifeCycleCallback = callback;
            }
        }
    };

    /**
     * Stores the function that notifyKeyEvent calls.
     */
    private IJSBridgeMethod registerKeyEventMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                keyEventCallback = null;
            } else {
                keyEventCallback = callback;
            }
        }
    };

    /**
     * Stores the function that notifyClearScreen calls.
     */
    private IJSBridgeMethod registerClearScreenMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                clearScreenCallback = null;
            } else {
                clearScreenCallback = callback;
            }
        }
    };

    /**
     * Stores the function that notifyScreenOrientationChange calls with the screen size.
     */
    private IJSBridgeMethod registerScreenSizeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                screenSizeCallback = null;
            } else {
                screenSizeCallback = callback;
            }
        }
    };

    /**
     * Stores the function that notifyPopViewChange calls.
     */
    private IJSBridgeMethod registerPopViewMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                popViewCallback = null;
            } else {
                popViewCallback = callback;
            }
        }
    };

    /**
     * Kept so that refreshRoomLayout can push room info again to the same function later.
     */
    private String roomInfoCallback = null;
    private IJSBridgeMethod getRoomInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                return;
            }

            // notifyRoomInfo sends nothing until onRoomChanged has set authorUser, so an early
            // call only records the callback.
            roomInfoCallback = callback;
            notifyRoomInfo(callback);

        }
    };

    /**
     * Stored as given, empty included; notifyMessageChannel skips an empty name.
     */
    private IJSBridgeMethod registerMessageChannelMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            messageChannelCallback = callback;
        }
    };


    /**
     * Stores the function that updateProomLayout notifies and, when room info is already cached,
     * answers at once with it.
     */
    private IJSBridgeMethod registerPublicRoomInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            publicRoomInfoCallback = callback;
            if(proomInfo != null){
                callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "send message success",proomInfo ));
            }
        }
    };

    /**
     * Answers once with the cached room info; there is no reply while proomInfo is null.
     */
    private IJSBridgeMethod getPublicRoomInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                return;
            }
            if (proomInfo != null) {
                callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", proomInfo));
            }
        }
    };


    /**
     * "user" is a JSON string that is parsed into an AuchorBean and passed to the host's
     * mini-profile callback.
     */
    private IJSBridgeMethod showProomMiniProfileMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (data == null)
                return;

            String userInfo = data.optString("user");
            if (TextUtils.isEmpty(userInfo) || actionCallback == null)
                return;
            AuchorBean author = JSONUtils.fromJson(AuchorBean.class,userInfo);

            actionCallback.showMiniProfile(author);
        }
    };
    /**
     * Last room info passed to updateProomLayout, used to answer getPublicRoomInfo and
     * registerPublicRoomInfoCallback.
     */
    private JSONObject proomInfo;
    private IJSBridgeMethod showProomShowGiftMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (actionCallback != null) {
                actionCallback.showProomGift();
            }
        }
    };


    /**
     * Replies with the status bar height in pixels, unconverted, unlike the dp values of
     * getAnchors.
     */
    private IJSBridgeMethod getStatusBarHeightMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                return;
            }

            try {
                int    height = DisplayUtils.getStatusBarHeight(context) ;
                JSONObject retJson = new JSONObject();
                retJson.put("status_bar_height", height);
                callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", retJson));
            } catch (JSONException e) {
                LivingLog.log(TAG,e.getLocalizedMessage());
            }
        }
    };

    /**
     * Stores the function that notifyScreenSize calls, which forwardScreenSize also reaches.
     */
    private IJSBridgeMethod registerKeyboardMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            keyboardCallback =  callback;
        }
    };


    /**
     * Posts page data to the server for the current live room. anchorUser must have a uid, which
     * onRoomChanged provides; otherwise the page gets 90000. A null data gets 91001.
     */
    private IJSBridgeMethod sendMessageToChannelMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                return;
            }

            if (anchorUser == null || TextUtils.isEmpty(anchorUser.uid)) {
                callbackJS(callback, JSBridgeUtil.buildResult(90000, "login state error", null));
            } else {
                    // Here listener is still the manager's field. The page URL and data are passed
                    // to the host before the null check below returns.
                    if(data!=null && listener != null){
                        listener.onJsMessage(webView.getUrl(),data.toString());
                    }
                    if (data == null) {
                        callbackJS(callback, JSBridgeUtil.buildResult(91001, "invalid params", null));
                        return;
                    }

                LivingLog.e(TAG, "JSSendMessageToChannel msg=" + data.toString());
                // This local variable shadows the field listener for the rest of the block.
                ModelRequestListener listener = new ModelRequestListener() {
                    @Override
                    public void onAsyncResponse(Object o) {
                        onAsyncSuccess((BaseBean) o);
                    }

                    @Override
                    public void onFailure(HttpError httpError, int errno, String msg, Object o) {
                        onSendFailure(httpError, errno, msg, (BaseBean) o);
                    }

                    @Override
                    public void onResponse(Object o) {
                        onSendSuccess((BaseBean) o);
                    }

                    // A successful send is answered with code 0 and no data.
                    public void onSendSuccess(BaseBean proomBean) {
                        callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "send message success", null));
                    }

                    // The page is answered from onResponse; the async hook leaves it alone.
                    public void onAsyncSuccess(BaseBean proomMessageBean) {
                    }

                    public void onSendFailure(HttpError httpError, int errno, String msg, BaseBean proomMessageBean) {
                        callbackJS(callback, JSBridgeUtil.buildResult(90000, "send message failed", null));
                    }
                };
                ModelRequest api = new ModelRequest<>(1, HttpConstant.FEED.chatSendH5Url, listener);
                // Sends the stored live id, the raw data as JSON text and the anchor's uid.
                api.addPostParameter("liveid", liveId);
                api.addPostParameter("content", data.toString());
                api.addPostParameter("userid", anchorUser.uid);
                HttpClient.addRequest(api);
            }
        }
    };

    /**
     * Replies with the current uid and its wallet balance as WalletManager reports it; no request
     * is made.
     */
    private IJSBridgeMethod getPocketMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                return;
            }

            long pocket = WalletManager.getBalance(UserUtils.getUid());
            JSONObject retJson = new JSONObject();
            try {
                retJson.put("uid", UserUtils.getUid());
                retJson.put("balance", pocket);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", retJson));
        }
    };

    /**
     * The second parameter is the page's callback name. "taskid", "key" and "price" are required,
     * and a missing one gets 91001. The local balance is checked before any request is sent.
     */
    private IJSBridgeMethod purchaseMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String uri, final String method, JSONObject data) {
            if (TextUtils.isEmpty(method) || data == null) {
                return;
            }

            try {
                String taskid = data.getString("taskid");
                String key = data.getString("key");
                String hint = data.optString("hint");
                final int price = data.getInt("price");
                long balance = WalletManager.getBalance(UserUtils.getUid());
                // Example: a balance of 100 against a price of 120 shows the recharge dialog and
                // replies 92001, and no request is sent.
                if (balance < price) {
                    LivingLog.e(TAG, "balance not enough! price=" + price);
                    showNoBalanceDialog(hint);
                    callbackJS(method, JSBridgeUtil.buildResult(92001, "balance not enough", null));
                    return;
                }

                // Optional "postParams", sent as JSON text under "param" when present.
                JSONObject paramJson = data.optJSONObject("postParams");
                String url = HttpConstant.Login.H5_PURCHASE;
                JsonRequest api = new JsonRequest(1, url, new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        callbackJS(method, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
                        // 处理钱包余额
                        long newBalance = WalletManager.getBalance(UserUtils.getUid()) - price;
                        WalletManager.setBalance(UserUtils.getUid(), newBalance);
                    }

                    @Override
                    public void onFailure(HttpError httpError, int i, String s, JSONObject jsonObject) {
                        // The server's error code, message and body are passed to the page
                        // unchanged.
                        callbackJS(method, JSBridgeUtil.buildResult(i, s, jsonObject));
                    }
                });
                if (paramJson != null) {
                    api.addPostParameter("param", paramJson.toString());
                }
                api.addPostParameter("key", key);
                api.addPostParameter("taskid", taskid);
                api.addPostParameter("price", String.valueOf(price));
                HttpClient.addRequest(api);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackJS(method, JSBridgeUtil.buildResult(91001, "invalid params", null));
            }
        }
    };

    /**
     * Asks the host listener to dismiss its popup; there is no reply.
     */
    private IJSBridgeMethod showWanPopupMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if(listener != null) {
                listener.dismissPopup();
            }
        }
    };

    private IJSBridgeMethod requestLoginMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            // The context is cast to Activity, so this call needs the manager to have been built
            // with an Activity.
            ActivityJumpUtils.jumpLoginActivity((Activity) context);
        }
    };

    /**
     * With type 1, plays a file resolved against the H5 resource directory, but only if that file
     * exists. With type 2, releases the player. Other types do nothing. "filepath" is required
     * even for type 2, because getString throws first.
     */
    private IJSBridgeMethod playSoundMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (data == null) {
                return;
            }
            try {
                int type = data.getInt("type");
                String filepath = data.getString("filepath");
                boolean isRepeat = data.optBoolean("isRepeat", false);
                switch (type) {
                    case 1:
                        if (!TextUtils.isEmpty(filepath)) {
                            // Example: "test/1001/test.mp3" becomes the H5 resource directory
                            // followed by that path.
                            filepath = FileUtils.getH5ResDir() + filepath;
                            if (FileUtils.fileExists(filepath)) {
                                BralefenAudioPlayer.getInstance().setSource(filepath);
                                BralefenAudioPlayer.getInstance().setLooping(isRepeat);
                                BralefenAudioPlayer.getInstance().start();
                            }
                        }
                        break;
                    case 2:
                        // 停止播放
                        BralefenAudioPlayer.release();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts a resource download through JSBridgePreloadManager and answers the callback when it
     * finishes. The outer code is always SUCCESS_CODE, and the outcome travels in "result". Null
     * data gets no reply, and exceptions are dropped.
     */
    private IJSBridgeMethod preloadResMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, final String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                return;
            }

            try {
                if (data != null) {
                    String appName = data.optString("appname");
                    String version = data.optString("version");
                    String downloadUrl = data.optString("downloadUrl");
                    JSBridgePreloadManager.getInstance().preloadRes(appName, version, downloadUrl, new JSBridgePreloadManager.PreloadListener() {
                        @Override
                        public void onResult(int result) {
                            JSONObject retJson = new JSONObject();
                            try {
                                retJson.put("result", result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", retJson));
                        }
                    });

                }
            } catch (Exception e) {
            }

        }
    };
    /**
     * Converts the "playview" rectangle from dp to pixels and passes it, with an optional "uid",
     * to setPlayViewPosition. A missing edge throws JSONException, and the page gets no reply.
     */
    private IJSBridgeMethod requestHostLayoutMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            try {
                JSONObject playview = data.getJSONObject("playview");
                if (playview != null) {
                    String uid = playview.optString("uid", null);
                    int left = PlayViewUtil.dp2px(playview.getInt("left"));
                    int right = PlayViewUtil.dp2px(playview.getInt("right"));
                    int top = PlayViewUtil.dp2px(playview.getInt("top"));
                    int bottom = PlayViewUtil.dp2px(playview.getInt("bottom"));
                    setPlayViewPosition(uid, left, top, right, bottom, callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The second parameter is the page's callback name, which MallPayManager receives. That
     * manager exists only when initView ran with an Activity context.
     */
    private IJSBridgeMethod mallPayMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String uri, final String method, JSONObject data) {
            if (data == null || mallPayManager == null) {
                return;
            }
            mallPayManager.startPay(data, method);
        }
    };

    /**
     * Calls the host listener's onResume; there is no reply.
     */
    private IJSBridgeMethod hidePanelMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, final String callback, JSONObject data) {
            if(listener != null) {
                listener.onResume();
            }
        }
    };

    /**
     * Posts a GiftPanelEvent of the page's "type". "sortId" goes into the panel title and "giftId"
     * into the subtitle, and showPanel is set.
     */
    private IJSBridgeMethod showGiftPanelMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, final String callback, JSONObject data) {
            if (data == null) {
                return;
            }

            final String type = data.optString(("type"));


            H5Holder.GiftPanelEvent santaEvent = new H5Holder.GiftPanelEvent(type, true);
            santaEvent.giftParams = new ShowGiftPannelParams(0);
            santaEvent.giftParams.title = data.optString("sortId");
            santaEvent.giftParams.subtitle = data.optString("giftId");
            santaEvent.giftParams.showPanel = true;
            EventBusManager.getInstance().getEventBus().post(santaEvent);

        }
    };

    /**
     * Forwards a non-empty "event" name to EventAgentWrapper; there is no reply.
     */
    private IJSBridgeMethod traceEventMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, final String callback, JSONObject data) {
            if (data == null) {
                return;
            }
            String event = data.optString(("event"));
            if (!TextUtils.isEmpty(event)) {
                EventAgentWrapper.onEvent(context, event);
            }
        }
    };

    /**
     * All six values are required and are passed to addSubWebView unconverted, so they are pixels.
     * A negative value marks a side that is not used for anchoring.
     */
    private IJSBridgeMethod openSubWebViewMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            try {
                String url = data.getString("url");
                int pointleft = data.getInt("toLeft");
                int pointright = data.getInt("toRight");
                int pointtop = data.getInt("toTop");
                int pointbottom = data.getInt("toBottom");
                int webViewWidth = data.getInt("width");
                int webViewHeight = data.getInt("height");
                addSubWebView(url, pointleft, pointright, pointtop, pointbottom, webViewWidth, webViewHeight, callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Removes and destroys the sub WebView opened with this "url"; an unknown URL does nothing.
     */
    private IJSBridgeMethod closeSubWebViewMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            try {
                String url = data.getString("url");
                removeSubWebView(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };


    /**
     * INVISIBLE keeps the sub view's space in the layout, and its page keeps running.
     */
    private IJSBridgeMethod setSubWebViewVisibleMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            try {
                String url = data.getString("url");
                boolean show = data.getBoolean("show");
                CommonWebView subWebView = getSubWebView(url);
                if (subWebView != null) {
                    if (show) {
                        subWebView.setVisibility(View.VISIBLE);
                    } else {
                        subWebView.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Calls a global function in a sub page. The message object is passed as a quoted JSON string:
     * command "onMsg" with {"a":1} becomes javascript:onMsg("{\"a\":1}").
     */
    private IJSBridgeMethod callSubWebJsMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {

            try {
                String url = data.getString("url");
                String command = data.getString("command");
                JSONObject jsonObject = data.getJSONObject("message");
                CommonWebView subWebView = getSubWebView(url);
                if (subWebView != null) {
                    subWebView.loadUrl("javascript:"+command+"(" + JSONObject.quote(jsonObject.toString()) + ")");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Applies new pixel margins and a size to the main WebView through setLayoutMargins, which
     * answers the callback.
     */
    private IJSBridgeMethod setLayoutMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            try {
                int pointleft = data.getInt("toLeft");
                int pointright = data.getInt("toRight");
                int pointtop = data.getInt("toTop");
                int pointbottom = data.getInt("toBottom");
                int webViewWidth = data.getInt("width");
                int webViewHeight = data.getInt("height");
                setLayoutMargins(pointleft, pointright, pointtop, pointbottom, webViewWidth, webViewHeight, callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * An empty callback unregisters the accelerometer and nulls the manager, so a later
     * registration starts over. Otherwise the callback and threshold are updated, and the sensor
     * is registered only when no manager is held yet.
     */
    private IJSBridgeMethod registerShakeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject data) {
            if (TextUtils.isEmpty(callback)) {
                shakeCallback = null;
                if (sensorManager != null) {
                    sensorManager.unregisterListener(shakeListener);
                    sensorManager = null;
                    accelerometer = null;
                }
            } else {
                shakeCallback = callback;
                if(data != null) {
                    shakeThreshold = data.optInt("threshold", 30);
                }
                // Once the manager is held, a missing accelerometer is not looked up again on
                // later registrations.
                if(sensorManager == null) {
                    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                    if (sensorManager != null) {
                        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        if (accelerometer != null) {
                            sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                        }
                    }
                }

            }
        }
    };

    /**
     * Reports a shake when the change between two processed samples is fast enough. Speed is the
     * length of the change vector divided by the elapsed milliseconds, times 100.
     */
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentTime = System.currentTimeMillis();
            long timeInterval = currentTime - lastShakeTime;
            if (timeInterval < SHAKE_INTERVAL_MS) {
                return;
            }
            lastShakeTime = currentTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            // Example: a change of (12, 16, 0) has length 20, and over 50 ms that gives 20 / 50 *
            // 100 = 40, which meets the default threshold of 30. The same change over 100 ms gives
            // 20 and is ignored.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 100;
            if (speed >= shakeThreshold) {
                if (shakeCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The page receives the sample time in milliseconds and the computed
                        // speed.
                        jsonObject.put("timestamp", currentTime);
                        jsonObject.put("aspeed", speed);
                        callbackJS(shakeCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
                        LivingLog.e(TAG, "shake callback. data=" + jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };



    /**
     * Only stores the context; initView has to follow before the WebView exists.
     */
    public H5PluginManager(Context context) {
        this.context = context;
    }

    /**
     * Builds the main WebView inside layout and keeps container as the parent for sub WebViews.
     * The WebView stays GONE until the page calls showWebView.
     */
    public void initView(ViewGroup container, LinearLayout layout, H5PluginListener listener) {
        // Starts the token exchange early for logged-in users, so a later loadUrl may find a token
        // ready.
        if(UserUtils.isLogin()) {
            exchangeToken();
        }
        this.listener = listener;
        this.container = container;

        webView = new H5PluginWebView(context);
        shareComponent=H5ShareComponent.create(context);
        shareComponent.setWebView(webView);

        webView.setFocusableInTouchMode(true);
        layout.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setVisibility(View.GONE);

        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setDrawingCacheEnabled(false);
        // The payment manager is only created for an Activity context; mallPay ignores calls while
        // it is null.
        if (context instanceof Activity) {
            mallPayManager = new MallPayManager((Activity) context, MallPayManager.FROM.LIVE, webView);
        }

        // The bridge methods are registered before the bridge is attached to the WebView.
        jsBridge = new JSBridge(context, "H5Plugin");
        registerMethods();
        jsBridge.registerCallback(webView);
        shareComponent.register2(jsBridge);

        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The files directory path plus APP_CACHE_DIR.
        settings.setAppCachePath(context.getFilesDir().getAbsolutePath() + APP_CACHE_DIR);
        settings.setAppCacheEnabled(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setUserAgentString(HttpUtils.getUserAgent());
        // Keeps navigation inside the plugin WebView and reports each load to the WebView monitor
        // helper.
        webView.setWebViewClient(new WebViewMonitorWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("liveapp://")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                WebViewMonitorHelper.getInstance().onLoadUrl(view,url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Tells the host listener through onPageClose as each page finishes, then records
                // the load time using pageStartTime.
                if ( H5PluginManager.this.listener != null ) {
                    H5PluginManager.this.listener.onPageClose();
                }
                HLog.log(TAG," onPageFinished: "+url);
                EventAgentWrapper.webViewLoadEvent(url, pageStartTime);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LivingLog.log(TAG, "onReceived error :" + failingUrl);

                HLog.log(TAG," onReceivedError : errorCode "+errorCode+" description "+description+" failingUrl "+failingUrl);
                // Only connection, host-lookup, SSL-handshake and timeout errors reset the plugin;
                // other errors are just logged.
                if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE ||
                        errorCode == WebViewClient.ERROR_TIMEOUT) {
                    // A toast is shown only for timeouts and failed connections.
                    if(errorCode == WebViewClient.ERROR_TIMEOUT|| errorCode == WebViewClient.ERROR_CONNECT) { //超时和未连接错误
                        ToastUtils.showToast(BaseApplication.getContext(),StringUtils.getString(R.string.h5_network_error));
                    }
                    HLog.log(TAG," reset current url ,load about_blank ");
                    // Clearing currentUrl stops isCurrentUrl from matching the failed URL and
                    // keeps exchangeToken from reloading it.
                    currentUrl = "";

                    webView.loadUrl(BLANK_URL);
                    setHotList((ArrayList)null);
                    setWebViewVisible(false);

                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                HLog.log(TAG," onPageStarted: "+url);
                pageStartTime = System.currentTimeMillis();
            }

        });
        // Page permission requests, such as camera or microphone, go through a confirmation
        // dialog. OK grants every resource the request asked for, and Cancel denies it.
        webView.setWebChromeClient(new WebViewMonitorWebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only the latest request is held, so a second request replaces the first one
                // behind an open dialog.
                permissionRequest = request;
                CustomDialogNew permissionDialog = new CustomDialogNew(H5PluginManager.this.context);
                String permissionText = StringUtils.getString(R.string.h5_permission_request);
                permissionDialog.setMessageText(permissionText);
                permissionDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void Trigger(Object object) {

                    }

                    @Override
                    public void onCLickOk() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && permissionRequest != null) {
                            permissionRequest.grant(permissionRequest.getResources());
                        }
                    }

                    @Override
                    public void onClickCancel() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && permissionRequest != null) {
                            permissionRequest.deny();
                        }
                    }
                });
                permissionDialog.show();
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                permissionRequest = null;
            }

            // A prompt starting with "MyApp:" also has its remainder parsed as JSON for the share
            // component: "MyApp:{"a":1}" yields {"a":1}. Every prompt then goes to the bridge and
            // is cancelled, so no dialog appears.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if(message.startsWith("MyApp:")){
                    if(!TextUtils.isEmpty(message)){
                        String msg="";
                        if(message.length() > 6){
                            msg=message.substring(6,message.length());
                        }
                        if(!TextUtils.isEmpty(msg)) {
                            try {
                                JSONObject json=new JSONObject(msg);
                                if(shareComponent != null){
                                    shareComponent.handleH5Call(json);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }
                processJsPrompt(url, message, defaultValue, result);
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webViewClient, String title) {
                super.onReceivedTitle(webViewClient, title);
                // A page whose title contains "error", in any case, is replaced with about:blank
                // and hidden. Unlike onReceivedError, this leaves currentUrl set.
                if(!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                    webView.loadUrl(BLANK_URL);
                    setHotList((ArrayList)null);
                    setWebViewVisible(false);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if(consoleMessage != null){
                    String msg = consoleMessage.message();
                    if(!TextUtils.isEmpty(msg)){
                        // Console output that looks like a JSON object is dispatched as a bridge
                        // call with its source URL, and the message is still passed on for normal
                        // logging.
                        if(msg.startsWith("{") && msg.endsWith("}")){
                            processJsPrompt(consoleMessage.sourceId(), msg, "", null);
                        }
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    public void setScrollController(ScrollController controller) {
        if(webView != null) {
            webView.setViewPagerController(controller);
        }
    }
    /**
     * Enabling retries a URL that is still pending.
     */
    public void setH5Enabled(boolean enabled){
        h5Enabled=enabled;
        if(h5Enabled && !TextUtils.isEmpty(pendingUrl)){
            loadUrl(pendingUrl);
        }
    }

    /**
     * Fetches an H5 token for the current uid. On success it stores the token, hands it to the
     * listener and reloads the pending URL, or else the current one. On failure or bad JSON, the
     * token and pendingUrl are cleared. tokenRequesting is reset in every case.
     */
    public void exchangeToken() {
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                LivingLog.e(TAG, "exchangeToken resp = " + jsonObject.toString());

                try {
                    // getJSONObject throws when "data" is missing, which goes to the catch and
                    // clears the token.
                    JSONObject data = jsonObject.getJSONObject("data");
                    if(data!=null) {
                        token = data.getString("token");
                        if(H5PluginManager.this.listener != null){
                            // The listener receives the token string through its loadUrl method;
                            // getToken returns "" rather than null.
                            H5PluginManager.this.listener.loadUrl(getToken());
                        }
                        if (!TextUtils.isEmpty(pendingUrl)) {
                            loadUrl(pendingUrl);
                        } else if(!TextUtils.isEmpty(currentUrl)) {
                            loadUrl(currentUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    token = null;
                    pendingUrl = null;

                }

                tokenRequesting.set(false);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String message,
                                  JSONObject rawData) {
                LivingLog.e(TAG, "exchangeToken failure msg = " + message + " : errno=" + errno);

                token = null;
                pendingUrl = null;
                tokenRequesting.set(false);
            }
        };

        tokenRequesting.set(true);
        JsonRequest api = new JsonRequest(0,HttpConstant.Login.EXCHANGE_TOKEN,listener);
        api.addGetParameter("uid", UserUtils.getUid());
        api.addGetParameter("src", "apih5");
        HttpClient.addRequest(api);
    }

    /**
     * Drops the function names registered by the previous page, so host events are not sent to a
     * page that never registered them. The accelerometer stays registered, but with shakeCallback
     * null it reports nothing.
     */
    private void resetState(){
        roomCallback=null;
        keyboardCallback=null;
        publicRoomInfoCallback=null;
        menuClickCallback=null;
        keyEventCallback=null;
        clearScreenCallback=null;
        screenSizeCallback=null;
        shakeCallback=null;
        messageChannelCallback=null;
        popViewCallback=null;
        lifeCycleCallback=null;
        syncPullCallback = null;
        pLayoutClickCallback = null;
    }

    /**
     * Loads a plugin page. It hides the WebView, clears hot regions and registered callbacks, and
     * the page shows itself later through showWebView. about:blank loads at once. Otherwise, a
     * missing token defers the load to exchangeToken, except for logged-out users while H5 is
     * enabled, who load without one.
     */
    public void loadUrl(String url){
        // When the preference forbids the plugin, the URL is not stored, so nothing loads later
        // either.
        if (!PreferenceManager.canLoadH5Plugin()) {
            return;
        }
        LivingLog.log(TAG, "loadUrl url==  " + url);
        HLog.log(TAG, "H5PluginManager loadUrl " + url);

        setWebViewVisible(false);
        setHotList((ArrayList)null);
        resetState();

        if (TextUtils.equals(url, BLANK_URL)) {
            if(webView != null) {
                WebViewMonitorHelper.getInstance().onLoadUrl(webView,url);
                webView.loadUrl(url);
            }
            currentUrl = "";
            return;
        }
        currentUrl = url;
        if (token == null) {
            pendingUrl = url;
            // Logged-out users get no token exchange, and the page loads with an empty h5_token
            // cookie. pendingUrl is cleared only when a WebView exists.
            if(h5Enabled && !UserUtils.isLogin()) {
                if (webView != null) {
                    syncCookie(pendingUrl);
                    pendingUrl = null;
                }
            } else if(!tokenRequesting.get()) {
                exchangeToken();
            }
        } else {
            if(webView != null) {
                syncCookie(url);
                pendingUrl = null;
            }
        }
    }

    /**
     * Hiding uses GONE, so the WebView takes no layout space. Clear-screen mode turns every show
     * request into a hide.
     */
    public void setWebViewVisible(boolean visible) {
        if(webView != null) {
            if(visible && !clearScreenMode){
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Because of clear-screen mode, a toggle from hidden can leave the view hidden.
     */
    public void toggleWebView() {
        if(webView != null) {
            if(webView.getVisibility() == View.VISIBLE){
                setWebViewVisible(false);
            } else {
                setWebViewVisible(true);
            }
        }
    }

    public boolean isWebViewShowing() {
        return webView != null && webView.getVisibility() == View.VISIBLE;
    }

    // 销毁H5Plugin
    public void destroy() {
        if(mallPayManager != null) {
            mallPayManager.destroy();
            mallPayManager = null;
        }
        if(actionCallback != null) {
            actionCallback = null;
        }
        if (jsBridge != null) {
            jsBridge.destroy();
        }
        if(sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
            sensorManager = null;
            accelerometer = null;
        }
        try {
            if (webView != null) {
                // The WebView is taken out of its parent before destroy() is called on it.
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }

                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearCache(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            if (subWebViews != null) {
                removeAllSubWebViews();
                subWebViews.clear();
                subWebViews = null;
            }
        } catch (Exception e ) {

        }finally {
            context = null;
            container = null;
            listener = null;
            token = null;
        }
        if ( shareComponent != null ) {
            shareComponent.release();
        }
    }

    /**
     * Never returns null: a missing or empty token gives "".
     */
    public String getToken() {
           return  !TextUtils.isEmpty(token)?token:"";
    }
    @SuppressWarnings("deprecation")
    private void syncCookie(String url) {
        boolean isEmulator = EmulatorCheck.getInstance().isEmulator();
        HLog.log(TAG,"asyncCookie url:"+url+",isEmulator:"+isEmulator);
        if(!TextUtils.isEmpty(url)) {
            // Cookie同步
            CookieSyncManager.createInstance(context).sync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);//允许使用cookie
            cookieManager.removeAllCookie();

            String key_token = "";
            // Without a token, h5_token is written with an empty value.
            if(!TextUtils.isEmpty(token)){
                key_token = token;
            }

            // The userId cookie for the fixed base domain is written for any URL when a uid
            // exists.
            if(!TextUtils.isEmpty(UserUtils.getUid())) {
                cookieManager.setCookie(".live.example/", "userId=" + UserUtils.getUid() + "; Domain=.live.example;" + " isEmulator=" + isEmulator);
            }
            // The fixed base domain and domains accepted by CookieUtils.isTrustedDomain get both
            // h5_token and the user token. Any other URL gets only h5_token, scoped to that URL.
            if(url.contains("live.example")) {
                cookieManager.setCookie(".live.example/", "h5_token=" + key_token + "; Domain=.live.example;" + " isEmulator=" + isEmulator);
                cookieManager.setCookie(".live.example/", "token=" + UserUtils.getToken() + "; Domain=.live.example;" + " isEmulator=" + isEmulator);
            } else if(CookieUtils.isTrustedDomain(url)) {
                    String domain = CookieUtils.extractDomain(url);
                    cookieManager.setCookie(domain + "/", "h5_token=" + key_token + "; Domain=" + domain + ";" + " isEmulator=" + isEmulator);
                    cookieManager.setCookie(domain + "/", "token=" + UserUtils.getToken() + "; Domain=" + domain + ";" + " isEmulator=" + isEmulator);
                if((!TextUtils.isEmpty(UserUtils.getUid()))){
                    cookieManager.setCookie(domain + "/", "userId=" + UserUtils.getUid() + "; Domain=" + domain + ";" + " isEmulator=" + isEmulator);
                }

            } else {
                cookieManager.setCookie(url, "h5_token=" + key_token + ";" + " isEmulator=" + isEmulator);
            }
            // Cookies are flushed before webLoadUrl starts the load.
            CookieSyncManager.getInstance().sync();
            webLoadUrl(url);
        }
    }




    /**
     * webview load url
     *
     * @param url
     */
    private void webLoadUrl(String url) {
        HLog.log(TAG,"webLoadUrl url:"+url);
        if (!url.startsWith("https://") && !url.startsWith("http://")&& !url.startsWith("liveapp://")) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.h5_url_invalid));
        } else if (isValidUrl(url)) {
            Map<String, String> params = new HashMap<String, String>();
            // The current time makes each loaded URL unique; "v" is the app version name and
            // "isEmulator" repeats the emulator flag.
            params.put("t", String.valueOf(System.currentTimeMillis()));
            params.put("v", AppEnv.getVersionName());//版本号
            params.put("isEmulator", "" + EmulatorCheck.getInstance().isEmulator());
            String urlNew = HttpUtils.appendParams(url, params);
            WebViewMonitorHelper.getInstance().onLoadUrl(webView,urlNew);
            webView.loadUrl(urlNew);
        } else {
            JumpUtils.H5Inner.open(url).start(AppEnvLite.getContext());
            setWebViewVisible(false);
        }
    }
    private boolean isValidUrl(String url) {
        return true;
    }
    /**
     * Implemented by the host to open a user's mini profile and the gift UI at the page's request.
     */
    public interface ProomActionCallback {
        void showMiniProfile(AuchorBean userInfo);
        void showProomGift();
    }

    public void setListener(H5PluginListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the fixed page function "showEmotionCells" with an empty success result.
     */
    public void showEmotionCells() {
        callbackJS("showEmotionCells", JSBridgeUtil.buildResult(SUCCESS_CODE, "", null));
    }

    /**
     * The lifecycle notifications differ only in "state": "resume", "pause" or "destroy".
     */
    public void onHostResume() {
        if (!TextUtils.isEmpty(lifeCycleCallback)) {
            try {
                JSONObject jsonObject = new JSONObject().put("state", "resume");
                callbackJS(lifeCycleCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onHostPause() {
        if (!TextUtils.isEmpty(lifeCycleCallback)) {
            try {
                JSONObject jsonObject = new JSONObject().put("state", "pause");
                callbackJS(lifeCycleCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The page is told about destruction before destroy() runs, because destroy nulls webView and
     * callbackJS would then send nothing.
     */
    public void onHostDestroy() {
        BralefenAudioPlayer.release();
        if (!TextUtils.isEmpty(lifeCycleCallback)) {
            try {
                JSONObject jsonObject = new JSONObject().put("state", "destroy");
                callbackJS(lifeCycleCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        destroy();
    }

    /**
     * Stores the room's users and live id, which getRoomInfo, refreshRoomLayout and
     * sendMessageToChannel read later. It stops any H5 sound and then pushes the new room to
     * roomCallback.
     */
    public void onRoomChanged(AuchorBean user, AuchorBean author, String liveId) {
        LivingLog.log("GNM673", "onRoomChanged");
        BralefenAudioPlayer.release();
        anchorUser = user;
        authorUser = author;
        this.liveId = liveId;
        if (!TextUtils.isEmpty(roomCallback)) {
            JSONObject jsonArg = new JSONObject();
            try {
                jsonArg.put("userInfo", JSBridgeUtil.buildAnchorInfo(anchorUser));
                jsonArg.put("authorInfo", JSBridgeUtil.buildAnchorInfo(authorUser));
                jsonArg.put("liveid", this.liveId);
                callbackJS(roomCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonArg));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the page registered for menu clicks and url names the loaded page,
     * ignoring the query. The caller can use false to handle the click itself.
     */
    public boolean notifyMenuClick(String url, boolean isProom) {
        if (menuClickCallback == null) {
            return false;
        }
        if (isSamePage(url)) {
            try {
                JSONObject jsonObject = new JSONObject().put("clickurl", url).put("isproom ", isProom);
                callbackJS(menuClickCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Unlike notifyMenuClick, this has no same-page check; callbackJS sends nothing while
     * menuClickCallback is null.
     */
    public void notifyMenuItemClick(WebAppWatchLiveItemBean item, boolean isProom) {
        try {
            JSONObject jsonObject = new JSONObject().put("clickurl", item.url).put("isproom ", isProom);
            callbackJS(menuClickCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
        } catch (JSONException e) {
            ToastUtils.showShortToast(BaseApplication.getContext(), "js error");
        }
    }

    // 比较当前页面与url去掉参数后的地址
    private boolean isSamePage(String url) {
        if (webView == null) {
            return false;
        }
        String pageUrl = webView.getUrl();
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        return pageUrl.split("\\?")[0].equals(url.split("\\?")[0]);
    }

    /**
     * Compares with the URL given to loadUrl, not with the WebView's URL, which carries the
     * parameters added by webLoadUrl.
     */
    public boolean isCurrentUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            return TextUtils.equals(currentUrl, url);
        }
        return false;
    }

    /**
     * Returns whether the key event was passed to the page.
     */
    public boolean notifyKeyEvent(int keyCode, int event) {
        if (keyEventCallback == null) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keycode", keyCode);
            jsonObject.put("event", event);
            callbackJS(keyEventCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The mode is stored even when no page listens. It only affects later setWebViewVisible calls
     * and does not hide a WebView that is already visible.
     */
    public boolean notifyClearScreen(boolean isClear) {
        clearScreenMode = isClear;
        if (clearScreenCallback == null) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isClear", isClear);
            callbackJS(clearScreenCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the screen size both in pixels and in dp, as PlayViewUtil reports it.
     */
    public void notifyScreenOrientationChange(boolean isLandscape) {
        landscape = isLandscape;
        if (screenSizeCallback == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("screenwidth_px", PlayViewUtil.getScreenWidth());
            jsonObject.put("screenheight_px", PlayViewUtil.getScreenHeight());
            jsonObject.put("screenwidth", PlayViewUtil.px2dp(PlayViewUtil.getScreenWidth()));
            jsonObject.put("screenheight", PlayViewUtil.px2dp(PlayViewUtil.getScreenHeight()));
            callbackJS(screenSizeCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
            LivingLog.e(TAG, "onScreenOrientationChange callback. data=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void notifyPopViewChange(String view, boolean isShow) {
        if (popViewCallback == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("view", view);
            jsonObject.put("isshow", isShow);
            callbackJS(popViewCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
            LivingLog.e(TAG, "onPopViewChange callback. data=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a sub WebView of the given pixel size to container. A non-negative left margin anchors
     * it left, and otherwise a non-negative right margin anchors it right; top and bottom work the
     * same way. Example: left -1, right 20 aligns it to the right edge with a 20 px margin.
     */
    public H5PluginWebView addSubWebView(String url, int leftMargin, int rightMargin, int topMargin, int bottomMargin,
                                         int width, int height, final String callback) {
        H5PluginWebView subWebView = new H5PluginWebView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (leftMargin >= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = leftMargin;
        } else if (rightMargin >= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = rightMargin;
        }
        if (topMargin >= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = topMargin;
        } else if (bottomMargin >= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = bottomMargin;
        }
        container.addView(subWebView, params);
        subWebView.getSettings().setJavaScriptEnabled(true);
        subWebView.setBackgroundColor(Color.TRANSPARENT);
        // An older view with the same key is removed and destroyed after the new one is added, and
        // the map entry is then replaced.
        removeSubWebView(url);
        subWebViews.put(url, subWebView);
        if (!TextUtils.isEmpty(callback)) {
            // 子WebView的prompt消息转发给主WebView
            subWebView.setWebChromeClient(new WebViewMonitorWebChromeClient() {
                @Override
                public boolean onJsPrompt(WebView view, String pageUrl, String message, String defaultValue, JsPromptResult result) {
                    H5PluginManager.this.webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(message) + ")");
                    result.cancel();
                    return true;
                }
            });
        }
        // Only http(s) URLs and about:blank are loaded, and any other key leaves the view empty,
        // as the hot-area keys do.
        if (url.startsWith("http://") || url.startsWith("https://") || url.equals(BLANK_URL)) {
            WebViewMonitorHelper.getInstance().onLoadUrl(subWebView, url);
            subWebView.loadUrl(url);
        }
        if (debugMode) {
            // Debug mode replaces the transparent background with a fixed color value.
            subWebView.setBackgroundColor(1073741823);
        }
        return subWebView;
    }

    public H5PluginWebView getSubWebView(String url) {
        if (subWebViews == null) {
            return null;
        }
        return subWebViews.get(url);
    }

    /**
     * Removes the view from container and from the map, then destroys it. It does nothing for an
     * unknown key or after destroy.
     */
    public void removeSubWebView(String url) {
        if (subWebViews != null && container != null) {
            H5PluginWebView subWebView = getSubWebView(url);
            if (subWebView != null) {
                container.removeView(subWebView);
                subWebViews.remove(url);
                subWebView.destroy();
            }
        }
    }

    /**
     * Calls the page's global handleRecv with a quoted JSON string of the form
     * {"data":{"from":…,"liveid":…,"roomNumber":…}}. A JSON failure sends an empty string.
     */
    public void sendRoomMessage(String from, String liveId, String roomNumber) {
        String message;
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("from", from);
            dataJson.put("liveid", liveId);
            dataJson.put("roomNumber", roomNumber);
            JSONObject msgJson = new JSONObject();
            msgJson.put("data", dataJson);
            message = msgJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            message = "";
        }
        webView.loadUrl("javascript:handleRecv(" + JSONObject.quote(message) + ")");
    }

    /**
     * Same handleRecv delivery, wrapping the caller's object as "data".
     */
    public void sendDataMessage(JSONObject data) {
        if (webView != null) {
            String message;
            try {
                JSONObject msgJson = new JSONObject();
                msgJson.put("data", data);
                message = msgJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
                message = "";
            }
            webView.loadUrl("javascript:handleRecv(" + JSONObject.quote(message) + ")");
        }
    }

    /**
     * Same handleRecv delivery, with the sender, live id and message under "data".
     */
    public void sendMessage(String from, String liveId, Object msg) {
        if (webView == null) {
            return;
        }
        String message;
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("from", from);
            dataJson.put("liveid", liveId);
            dataJson.put("msg", msg);
            JSONObject msgJson = new JSONObject();
            msgJson.put("data", dataJson);
            message = msgJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            message = "";
        }
        webView.loadUrl("javascript:handleRecv(" + JSONObject.quote(message) + ")");
    }

    /**
     * Loads the formatted URL directly, without loadUrl's state reset, token handling or cookie
     * sync.
     */
    public void loadUrlWithUid(String param) {
        String url = String.format(H5UrlConstants.UID_PAGE_FORMAT, param, UserUtils.getUid());
        webView.loadUrl(url);
    }

    /**
     * Views are destroyed inside the loop and the map is cleared once afterwards, so the key set
     * is not changed while it is iterated.
     */
    public void removeAllSubWebViews() {
        if (subWebViews != null && container != null) {
            for (String key : subWebViews.keySet()) {
                H5PluginWebView subWebView = getSubWebView(key);
                if (subWebView != null) {
                    container.removeView(subWebView);
                    subWebView.destroy();
                }
            }
            subWebViews.clear();
        }
    }

    /**
     * Every reply to the page goes through here. It is dropped when the WebView is gone or the
     * callback name is empty.
     */
    private void callbackJS(String callback, JSONObject data) {
        if (webView != null && !TextUtils.isEmpty(callback)) {
            webView.callbackJS(callback, data);
        }
    }

    // 注册H5 Method调用给JSBridge
    private void registerMethods() {
        jsBridge.registerMethod("showEmotionCells",showEmotionCellsMethod);
        jsBridge.registerMethod("getLayoutInfo", getLayoutInfoMethod);
        jsBridge.registerMethod("getAnchors", getAnchorsMethod);
        jsBridge.registerMethod("setHotRegions", setHotRegionsMethod);
        jsBridge.registerMethod("showWebView", showWebViewMethod);
        jsBridge.registerMethod("registerRoomCallback", registerRoomCallbackMethod);
        jsBridge.registerMethod("registerMenuClickCallback", registerMenuClickMethod);
        jsBridge.registerMethod("registerHostLifeCycleCallback", registerLifeCycleMethod);
        jsBridge.registerMethod("registerKeyEventCallback", registerKeyEventMethod);
        jsBridge.registerMethod("registerClearScreenCallback", registerClearScreenMethod);
        jsBridge.registerMethod("registerScreenSizeCallback", registerScreenSizeMethod);
        jsBridge.registerMethod("registerPopViewCallback", registerPopViewMethod);
        jsBridge.registerMethod("registerShakeCallback", registerShakeMethod);
        jsBridge.registerMethod("getRoomInfo", getRoomInfoMethod);
        jsBridge.registerMethod("registerMessageChannel", registerMessageChannelMethod);
        jsBridge.registerMethod("sendMessageToChannel", sendMessageToChannelMethod);
        jsBridge.registerMethod("registerPublicRoomInfoCallback", registerPublicRoomInfoMethod);
        jsBridge.registerMethod("registerKeyboardEventCallback", registerKeyboardMethod);
        jsBridge.registerMethod("getPublicRoomInfo", getPublicRoomInfoMethod);
        jsBridge.registerMethod("showProomMiniProfile", showProomMiniProfileMethod);
        jsBridge.registerMethod("showProomShowGift",showProomShowGiftMethod);
        jsBridge.registerMethod("getStatusBarHeight", getStatusBarHeightMethod);
        jsBridge.registerMethod("getPocket", getPocketMethod);
        jsBridge.registerMethod("purchase", purchaseMethod);
        jsBridge.registerMethod("showWanPopup", showWanPopupMethod);
        jsBridge.registerMethod("requestLogin", requestLoginMethod);
        jsBridge.registerMethod("playSound", playSoundMethod);
        jsBridge.registerMethod("preloadRes", preloadResMethod);
        jsBridge.registerMethod("requestHostLayout", requestHostLayoutMethod);
        jsBridge.registerMethod("mallPay", mallPayMethod);
        jsBridge.registerMethod("hidePanel", hidePanelMethod);
        jsBridge.registerMethod("showGiftPanelView", showGiftPanelMethod);
        jsBridge.registerMethod("traceEvent", traceEventMethod);
        jsBridge.registerMethod("closeDialog", closeDialogMethod);
        jsBridge.registerMethod("sendItemCard", sendItemCardMethod);
        jsBridge.registerMethod("getSyncPullInfo", getSyncPullInfoMethod);
        jsBridge.registerMethod("registerSyncPullInfoCallback", registerSyncPullMethod);
        jsBridge.registerMethod("invokePRoomLayoutMethods", invokePRoomLayoutMethod);
        jsBridge.registerMethod("registerPLayoutOnClickCallback", registerPLayoutClickMethod);
        jsBridge.registerMethod("setPLayout", setPLayoutMethod);
    }

    /**
     * 处理JS调用
     */
    private boolean processJsPrompt(String url, String message, String defaultValue, JsPromptResult result) {
        LivingLog.log(TAG, "processJsPrompt message==" + message);
        if (jsBridge != null) {
            jsBridge.handleJSCall(message);
        }
        return true;
    }

    /**
     * Sends the hot regions to the host listener and the WebView, and null clears them. In debug
     * mode, every sub WebView is removed, including ones the page opened, and one is drawn per
     * region. Example: rect (10, 20, 110, 70) becomes key "hot:10-20-110-70", 100 by 50 px at left
     * 10, top 20.
     */
    private void setHotList(ArrayList<Rect> rectList) {
        if (listener != null) {
            listener.updateTouchRects(rectList);
        }
        if (webView != null) {
            webView.setHotList(rectList);
        }
        if (debugMode && container != null) {
            removeAllSubWebViews();
            if (rectList != null && rectList.size() > 0) {
                for (Rect rect : rectList) {
                    int left = rect.left;
                    int top = rect.top;
                    int width = rect.right - rect.left;
                    int height = rect.bottom - rect.top;
                    addSubWebView(hotAreaKey(rect), left, -1, top, -1, width, height, null);
                }
            }
        }
    }

    /**
     * Key that makes each debug region view unique per position and size.
     */
    private String hotAreaKey(Rect rect) {
        return "hot:" + rect.left + "-" + rect.top + "-" + rect.right + "-" + rect.bottom;
    }

    /**
     * Pushes room info again to the function that last called getRoomInfo, if there was one.
     */
    public void refreshRoomLayout() {
        if(!TextUtils.isEmpty(roomInfoCallback)) {
            notifyRoomInfo(roomInfoCallback);
        }
    }


    /**
     * Sends nothing until authorUser is set. userInfo is included only when anchorUser is set.
     */
    private void notifyRoomInfo(String callback) {
        if (null == authorUser)
            return;

        JSONObject jsonArg = new JSONObject();
        try {
            jsonArg.put("authorInfo", JSBridgeUtil.buildAnchorInfo(authorUser));
            if(null != anchorUser)
                jsonArg.put("userInfo", JSBridgeUtil.buildAnchorInfo(anchorUser));
            jsonArg.put("liveid", liveId);
            callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonArg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void notifyMessageChannel(JSONObject jsonInfo) {
        if(!TextUtils.isEmpty(messageChannelCallback)) {
            callbackJS(messageChannelCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonInfo));
        }
    }

    public void notifyPublicRoomInfo(JSONObject jsonInfo) {
        if(!TextUtils.isEmpty(publicRoomInfoCallback)) {
            callbackJS(publicRoomInfoCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonInfo));
        }
    }

    /**
     * Delivered to the function registered through registerKeyboardEventCallback, with the
     * caller's event name and size.
     */
    public void notifyScreenSize(String event,int width,int height) {
        if(!TextUtils.isEmpty(keyboardCallback)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("event",event);
                jsonObject.put("width",width);
                jsonObject.put("height",height);
                callbackJS(keyboardCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
            } catch (JSONException e) {
                LivingLog.log(TAG,e.getLocalizedMessage());
            }
        }
    }

    /**
     * When all four offsets are 0, the WebView fills its parent whatever width and height say.
     * Otherwise each axis is anchored as in addSubWebView. The callback gets {"return":true}.
     */
    private void setLayoutMargins(int pointleft, int pointright, int pointtop, int pointbottom, int webViewWidth, int webViewHeight, String callback) {
        if (webView == null) {
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(webViewWidth, webViewHeight);
        if (pointleft == 0 && pointright == 0 && pointtop == 0 && pointbottom == 0) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            if (pointleft >= 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = pointleft;
            } else if (pointright >= 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = pointright;
            }

            if (pointtop >= 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = pointtop;
            } else if (pointbottom >= 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = pointbottom;
            }
        }
        webView.setLayoutParams(params);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("return", true);
            callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Passes the pixel rectangle to the host for the video view. Without a listener the page gets
     * no reply.
     */
    private void setPlayViewPosition(String uid, int left, int top, int right, int bottom, String callback) {
        if(this.listener != null) {
            this.listener.updateVideoRect(uid, left, top, right, bottom);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("return", true);
                callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-empty players value other than "all" shares directly to that target, and anything else
     * opens the share popup.
     */
    private void shareMenu(String share_type, String title,
                           String desc, String share_url, String pic_large,
                           String players, String callback, String from,
                           String pkUid, int shareFlag) {
        EventAgentWrapper.onShareButtonClick(AppEnv.getContext(),"h5");

        if(!TextUtils.isEmpty(players) && !"all".equalsIgnoreCase(players)){
            SharePopupMenu.shareDirectly(context, share_type, title, desc, share_url, pic_large, players, callback, from, pkUid, shareFlag);
        } else {
            sharePopupMenu = new SharePopupMenu(context);
            sharePopupMenu.setH5Share(null, share_url, title, desc, pic_large, from);
            sharePopupMenu.showPopup();
        }
    }

    /**
     * 余额不足
     * @param hint
     */
    public void showNoBalanceDialog(String hint) {
        if (noBalanceDialog == null) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            noBalanceDialog = new CustomDialogNew(context);
            noBalanceDialog.setCanceledOnTouchOutside(false);
            noBalanceDialog.setTitleText(StringUtils.getString(R.string.balance_not_enough_title));
            if (!TextUtils.isEmpty(hint)) {
                noBalanceDialog.setMessageText(hint);
            } else {
                noBalanceDialog.setMessageText(StringUtils.getString(R.string.balance_not_enough_message));
            }
            noBalanceDialog.setOkText(StringUtils.getString(R.string.go_recharge));

            noBalanceDialog.setDismissListener(new CustomDialogNew.DismissListener() {

                @Override
                public void Trigger(Object object) {

                }

                @Override
                public void onCLickOk() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
                    openPaymentDialog();
                }

                @Override
                public void onClickCancel() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
                }
            });

            noBalanceDialog.show();
        } else {
            noBalanceDialog.setMessageText(!TextUtils.isEmpty(hint) ? hint : StringUtils.getString(R.string.balance_not_enough_message));
            if (!noBalanceDialog.isShowing()) {
                noBalanceDialog.show();
            }
        }
    }

    private void openPaymentDialog() {
        PaymentDialogActivity.start(context);
    }


    public void setProomMode(boolean proomMode) {
        this.proomMode = proomMode;
    }
    public boolean getProomMode() {
        return proomMode;
    }

    /**
     * 看更多-玩 --请求数据
     */
    public void loadWatchItems(String liveid) {
        if(!isH5Supported()){
            return;
        }
        if(currentTask != null) {
            currentTask.cancel();
        }
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(final JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }

              JSONArray array = jsonObject.optJSONArray("data");
              if(array == null){
                  return;
              }
              watchLiveItems.clear();
              for(int i = 0; i < array.length(); i++) {
                  JSONObject item = array.optJSONObject(i);
                  if(item != null) {
                      WebAppLiveItemBean liveItem = new WebAppLiveItemBean();
                      liveItem.key = item.optString("key");
                      liveItem.name = item.optString("name");
                      liveItem.icon = item.optString("icon");
                      liveItem.url = item.optString("url");
                      liveItem.taskid = item.optInt("taskid");
                      liveItem.def = item.optInt("default");
                      watchLiveItems.add(liveItem);
                  }
              }
              if(H5PluginManager.this.listener != null) {
                  H5PluginManager.this.listener.showWatchLiveList(watchLiveItems,"","","");
              }

            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, JSONObject jsonObject) {
                if ( H5PluginManager.this.listener != null ) {
                    H5PluginManager.this.listener.onResult(errno, msg);
                }
            }

        };

        JsonRequest api = new JsonRequest(HttpConstant.H5Plugin.WATCH_ITEMS,listener);
        api.addGetParameter("liveid",liveid);

        currentTask = HttpClient.addRequest(api);
    }
    /**
     * Reused across responses; each successful loadWatchData overwrites its URL and item list.
     */
    private WebAppData webAppData = new WebAppData();
    /**
     * Single-page variant: multi is false.
     */
    public void loadWatchData(String authorid,String liveid, boolean force, boolean isbdce, boolean isbkew) {
         loadWatchData(authorid,liveid, force, isbdce, false, isbkew);
    }
    /**
     * Fetches the web app menu for an author and passes it to the host on the UI thread. With
     * force, the current page is reloaded as well.
     */
    public void loadWatchData(String authorid, String liveid,boolean force,final boolean isbdce, boolean multi,boolean isbkew) {
        if(!isH5Supported()){
            return;
        }
        // With force, currentUrl goes through loadUrl here, which also clears the page's
        // registered callbacks.
        if ( force ) {
            loadUrl(currentUrl);
        }

        if ( currentTask != null) {
            currentTask.cancel();
        }

        JsonAsyncRequestListener listener = new JsonAsyncRequestListener(){

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, JSONObject jsonObject) {
                LivingLog.d(WatchMoreWanView.Companion.getTAG(), "请求数据失败");
                if ( H5PluginManager.this.listener != null ) {
                    H5PluginManager.this.listener.onResult(errno, msg);
                }

            }

            @Override
            public void onResponse(JSONObject jsonObject) {


            }

            // Parses the menu in the async callback and hands the result to the host only through
            // JobWorker on the UI thread. onResponse does nothing.
            @Override
            public void onAsyncResponse(@NonNull JSONObject jsonObject) {
                LivingLog.d(WatchMoreWanView.Companion.getTAG(), "请求数据成功");
                LivingLog.e(TAG, "loadH5WatchData " + jsonObject.toString());
                JSONObject data = jsonObject.optJSONObject("data");
                if(data==null){
                    return;
                }
                webAppData.url=data.optString("url");
                JSONArray mData=data.optJSONArray("menu");
                if ( ( mData == null ) ) {
                    return;
                }
                int len = mData.length();
                if(len<0){
                    return;
                }
                // The new list is stored in webAppData at once and filled in place.
                List<WebAppWatchLiveItemBean> list = webAppData.webAppEntireList = new ArrayList<WebAppWatchLiveItemBean>(
                        len);

                for(int i = 0; i < len; i++) {
                    JSONObject item = mData.optJSONObject(i);
                    if(item != null) {
                        WebAppWatchLiveItemBean liveItem = new WebAppWatchLiveItemBean();
                        liveItem.name = item.optString("name");
                        liveItem.icon = item.optString("icon");
                        liveItem.icon_2 = item.optString("icon_2");
                        liveItem.url = item.optString("url");
                        liveItem.key = item.optString("key");
                        liveItem.type = item.optString("type");
                        // "song" items are dropped unless isbdce is set: keys ["song","game"] with
                        // isbdce false keep only "game".
                        if(!TextUtils.equals(liveItem.key,"song") || isbdce) {
                            list.add(liveItem);
                        }
                    }
                }
                // Lets WebAppData divide the items into pages of MULTI_PAGE_COUNT.
                webAppData.processForMultiPage(MULTI_PAGE_COUNT);


                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        if ( H5PluginManager.this.listener != null ) {
                            H5PluginManager.this.listener.openWebApp(webAppData,"","","");
                        }
                    }
                });

            }
        };

        LivingLog.d(WatchMoreWanView.Companion.getTAG(), "请求数据开始");
        // multi picks the multi-page endpoint. is_wide=1 is added only when isbkew is set.
        JsonRequest api = new JsonRequest(1,multi?HttpConstant.H5Plugin.WATCH_DATA_MULTI: HttpConstant.H5Plugin.WATCH_DATA,listener);

        api.addPostParameter("authorid",authorid);
        if (isbkew)
            api.addPostParameter("is_wide", "1");
        currentTask = HttpClient.addRequest(api);

        // The same forced reload runs again after the request is queued.
        if ( force ) {

            loadUrl(currentUrl);
        }
    }

    /**
     * False below KitKat. For logged-out users it follows the static h5Enabled flag; for logged-in
     * users it is true.
     */
    public static boolean isH5Supported(){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            return false;
        }
        if(!UserUtils.isLogin()){
            return h5Enabled;
        }

        return true;
    }

    public interface ProomLayoutInfoListener {
        void onGetLayoutInfo();
    }

    /**
     * Returns the live list itself, which loadWatchItems and reset change in place.
     */
    public List<WebAppWatchLiveItemBean> getWatchLiveItems() {
        return watchLiveItems;
    }

    private List<WebAppWatchLiveItemBean> watchLiveItems = new ArrayList();
    private AuchorBean anchorUser;
    private AuchorBean authorUser;
    private String liveId;

    /**
     * Returns the plugin to an empty state: a blank page, a hidden view, no hot regions, H5
     * enabled, no watch items and no running request. pendingUrl is emptied before
     * setH5Enabled(true), so that call does not reload anything.
     */
    public void reset() {
        currentUrl = "";
        pendingUrl = "";
        if(webView != null) {
            webView.loadUrl(BLANK_URL);
        }
        setWebViewVisible(false);
        setHotList((ArrayList)null);
        setH5Enabled(true);
        if(watchLiveItems != null) {
            watchLiveItems.clear();
        }
        if(currentTask != null) {
            currentTask.cancel();
        }
        proomMode = false;
    }

    /**
     * Feeds a preloadRes call to the bridge as if the page had sent it. The reply goes to a page
     * function named "testcallback".
     */
    public void testPreloadRes() {
        LivingLog.log("GNM673","testPreloadRes");
        JSONObject callJson = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("appname","test");
            paramJson.put("version","1001");
            paramJson.put("downloadUrl", "http://gift.cdn.example/pay/NzAwMDRfMy56aXA=");
            callJson.put("method","preloadRes");
            callJson.put("callback","testcallback");
            callJson.put("params", paramJson);
            LivingLog.log("GNM673","testPreloadRes: \n" + callJson.toString());
            jsBridge.handleJSCall(callJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same kind of self-test for playSound: type 1 with a path under the H5 resource directory.
     */
    public void testPlaySound() {
        LivingLog.log("GNM673","testPlaySound");
        JSONObject callJson = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("type",1);
            paramJson.put("isRepeat",false);
            paramJson.put("filepath","test/1001/test.mp3");
            callJson.put("method","playSound");
            callJson.put("callback","testcallback");
            callJson.put("params", paramJson);
            LivingLog.log("GNM673","testPlaySound: \n" + callJson.toString());
            jsBridge.handleJSCall(callJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The WebView's own URL, including the parameters added by webLoadUrl; when there is no
     * WebView it returns the literal text "web view is null".
     */
    public String getCurrentUrl() {
        return webView == null ? "web view is null" : webView.getUrl();
    }

    public void setFullScreen(boolean fullscreen) {
        if(webView != null) {
            webView.fullScreenChange(fullscreen);
        }
    }

    /**
     * Caches the room info for getPublicRoomInfo and pushes it to the registered function.
     */
    public void updateProomLayout(JSONObject data) {
        LivingLog.e("ToJSProomInfo",String.format("H5PluginMananger updateProomLayout data:%s",data.toString()));
        proomInfo = data;
        if(proomInfo != null) {
            notifyPublicRoomInfo(proomInfo);
        }
    }

    public void onProomClosed() {
    }

    public void onProomIncome(ChatPRoomInComeBean chatProomInComeBean) {
    }


    /**
     * Passes through to notifyScreenSize, which uses the keyboard callback.
     */
    public void forwardScreenSize(String event, int width, int height) {
        notifyScreenSize(event, width, height);
    }


    /**
     * The host computes the reply synchronously through handleShareCall. There is no reply when
     * the callback is empty or the host returns null.
     */
    private IJSBridgeMethod getSyncPullInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject jsonObject) throws JSONException {
            if(listener != null && jsonObject != null) {
                JSONObject json = listener.handleShareCall(jsonObject);
                if(TextUtils.isEmpty(callback) || json == null) return;
                callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", json));
            }
        }
    };
    /**
     * Cleared by resetState and used by notifySyncPullInfo.
     */
    private String syncPullCallback = null;
    /**
     * Stores the callback and passes the page's data, even null, to the host's onStateChanged.
     */
    private IJSBridgeMethod registerSyncPullMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject jsonObject) {
            syncPullCallback = callback;
            if(listener != null) {
                listener.onStateChanged(jsonObject);
            }
        }
    };


    /**
     * Same pattern as getSyncPullInfo, but the host handles the call through handleBridgeCall.
     */
    private IJSBridgeMethod invokePRoomLayoutMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject jsonObject) throws JSONException {
            if (listener != null && jsonObject != null) {
                JSONObject json = listener.handleBridgeCall(jsonObject);
                if(TextUtils.isEmpty(callback) || json == null) return;
                callbackJS(callback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", json));
            }
        }
    };

    /**
     * Cleared by resetState and used by notifyPLayoutClick.
     */
    private String pLayoutClickCallback = null;
    private IJSBridgeMethod registerPLayoutClickMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject jsonObject) {
            pLayoutClickCallback = callback;
        }
    };

    /**
     * Passes non-null data to the host's handleJsCall; there is no reply.
     */
    private IJSBridgeMethod setPLayoutMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject jsonObject) {
            if(jsonObject != null) {
                if(listener != null) {
                    listener.handleJsCall(jsonObject);
                }
            }
        }
    };

    public void notifySyncPullInfo(JSONObject jsonObject) {
        if(syncPullCallback != null) {
           callbackJS(syncPullCallback, JSBridgeUtil.buildResult(SUCCESS_CODE, "", jsonObject));
        }
    }

    /**
     * With ret true, the page gets {"id": url} inside a success result. With false, it gets the
     * bare object with no result code.
     */
    public void notifyPLayoutClick(boolean ret, String url) {
        if(pLayoutClickCallback != null){
            JSONObject json = new JSONObject();
            try {
                json.put("id", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callbackJS(pLayoutClickCallback, ret ? JSBridgeUtil.buildResult(SUCCESS_CODE, "", json) : json);
        }
    }

    public void setActionCallback(ProomActionCallback callback) {
        this.actionCallback=callback;
    }
    public void setLayoutInfoListener(ProomLayoutInfoListener listener){
        this.layoutInfoListener = listener;
    }
}
