/*
 * Hosts a full-screen H5 game in a transparent web view and links the page to the app's EventBus.
 * On start it reads the invite game id, hides the title bars, posts GameEvent(1) and registers
 * three JS methods. The page calls registerMessageChannel to store a callback id; later
 * BarH5Message texts are sent through that id as JSON. The close button's exit dialog, JS close
 * and a type-3 GameEvent all end in finishGame, which may ask the server to end the game, then
 * finishes and posts GameEvent(). The back key is ignored.
 */
package com.bralefen.bar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.R;
import com.bralefen.bar.bean.game.GameEndBean;
import com.bralefen.bar.bean.game.GameEvent;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.message.BarH5Message;
import com.bralefen.bar.message.BarOfficeChat;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.env.AppEnv;
import com.bralefen.h5plugin.bridge.IJSBridgeMethod;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.uitl.PlayViewUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/activity/bargameactivity")
public class BarGameActivity extends ActivityH5Inner {

    private static final String TAG = "BarGameActivity";
    /**
     * Comes from the intent extra or the saved bundle; when it is empty, finishGame sends no end
     * request.
     */
    private String inviteGameId;
    /**
     * Null until the page calls registerMessageChannel; sendResult drops results until then, and a
     * later registration replaces it.
     */
    private String callbackId = null;
    /**
     * Built on first use and reused for every later tap.
     */
    private CustomDialogNew exitDialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bargame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.bar_game_close_btn).setOnClickListener(this);
        // Posted only after the superclass has set up the views and the close button listener.
        EventBusManager.getInstance().getBus().post(new GameEvent(1));
    }

    @Override
    protected void initWindow(Intent intent, boolean savedInstanceState) {
        //全屏显示
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Slide-in and slide-out animations for this activity's transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void initView(Intent intent, Bundle savedInstanceState, boolean savedInstanceState1) {
        super.initView(intent, savedInstanceState, savedInstanceState1);
        //读取邀请的游戏id
        try {
            // The saved bundle is read only when it exists; otherwise the intent extra is used. A
            // bad value is caught below and leaves inviteGameId unchanged.
            if (savedInstanceState == null) {
                if (intent != null && intent.hasExtra("invite_game_id")) {
                    inviteGameId = intent.getStringExtra("invite_game_id");
                }
            } else {
                inviteGameId = (String) savedInstanceState.get("invite_game_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //隐藏标题栏
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initWebViewStyle(boolean savedInstanceState) {
        titleBar.setVisibility(View.GONE);
        // A transparent background lets whatever is behind the web view show through around the
        // game content.
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void registerJsMethods() {
        // Adds three method names to those the parent registers.
        super.registerJsMethods();
        jsBridge.registerMethod("getScreenSize", screenSizeHandler);
        jsBridge.registerMethod("registerMessageChannel", channelHandler);
        jsBridge.registerMethod("close", closeHandler);
    }

    /**
     * When offline, shows a toast and returns, so the game stays open; otherwise it closes and
     * sends the end request.
     */
    private IJSBridgeMethod closeHandler = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject value) {
            if(!HttpUtils.isNetworkAvailable(AppEnv.getContext())){
                ToastUtils.showShortToast(AppEnv.getContext(), R.string.bar_net_error_tips);
                return;
            }
            finishGame(true);
        }
    };

    /**
     * Only stores the callback id; the JSON value is ignored.
     */
    private IJSBridgeMethod channelHandler = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject value) {
            BarGameActivity.this.callbackId = callbackId;
        }
    };


    /**
     * Replies only when a callback id is given. The width is the value from PlayViewUtil; the
     * height is always 271dp converted to pixels, e.g. 813 at a density of 3.
     */
    private IJSBridgeMethod screenSizeHandler = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject value) {
            if (!TextUtils.isEmpty(callbackId)) {
                JSONObject data = new JSONObject();
                try {
                    data.put("screenwidth", PlayViewUtil.getScreenWidth());
                    data.put("screenheight", DisplayUtils.dpToPx(271f));
                    callbackJs(callbackId, JSBridgeUtil.buildResult(0, "", data));
                    // Logged at error level even on success.
                    LivingLog.e(TAG, "getScreenSize callback. data=" + data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.bar_game_close_btn) {
            showExitDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarH5Message msg) {
        if (msg != null && !TextUtils.isEmpty(msg.mText)) {
            try {
                sendResult(new JSONObject(msg.mText));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameEvent event) {
        // Type 3 closes the game without an end request; any other type is ignored.
        if (event != null && event.type == 3) {
            finishGame(false);
        }
    }

    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new CustomDialogNew(BarGameActivity.this);
            exitDialog.setTitleText(StringUtils.getString(R.string.bar_exit_linkmac_title));
            exitDialog.setContentText("");
            exitDialog.setCancelText(StringUtils.getString(R.string.bar_exit_room_btn_text));
            exitDialog.setOkText(StringUtils.getString(R.string.bar_exit_linkmac_btn_text));
            // Both buttons close with an end request. finishGame posts GameEvent() first, then
            // cancel posts GameEvent(4) and OK posts GameEvent(5).
            exitDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onClickCancel() {
                    finishGame(true);
                    EventBusManager.getInstance().getBus().post(new GameEvent(4));
                }

                @Override
                public void onCLickOk() {
                    finishGame(true);
                    EventBusManager.getInstance().getBus().post(new GameEvent(5));
                }

                @Override
                public void Trigger(Object o) {
                }
            });
        }
        exitDialog.show();
    }

    /**
     * Left empty so the back key does nothing; the game can be left only through the dialog, JS
     * close or a type-3 event.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }


    /**
     * 显示华酒吧游戏 H5对话框
     *
     * @param context
     * @param url
     * @param title
     */
    public static void openBarGameDialog(Context context, String url, String title) {
        // The same title string is passed as both the invite game id and the title.
        JumpUtils.BarGameDialog.openBarGame(url).
                setInviteGameId(title).
                title(title).
                showTitleBar(false).
                showShare(false).
                transparent(true).
                cancelable(false).
                start(context);
    }

    /**
     * The end request is asynchronous: the activity finishes at once and the response is handled
     * afterwards. On success with errno 0 and a non-empty res, res is posted as a BarOfficeChat;
     * on failure, any message is shown as a toast. GameEvent() is posted whether or not a request
     * was sent.
     */
    private void finishGame(final boolean sendEndRequest) {
        if (sendEndRequest && !TextUtils.isEmpty(inviteGameId)) {
            BarNetManager.getGameEnd(inviteGameId, new ModelRequestListener<GameEndBean>() {
                @Override
                public void onAsyncResponse(GameEndBean response) {

                }

                @Override
                public void onResponse(GameEndBean response) {
                    handleEnd(response);
                }

                public void handleEnd(GameEndBean endBean) {
                    // Success needs a non-null bean with errno 0.
                    boolean success = endBean != null && endBean.errno == 0;
                    if (success) {
                        if (sendEndRequest && !TextUtils.isEmpty(endBean.res)) {
                            EventBusManager.getInstance().getBus().post(new BarOfficeChat(endBean.res));
                        }
                    }
                }

                public void handleError(HttpError error, int errno, String msg, GameEndBean endBean) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(AppEnv.getContext(), msg);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, GameEndBean o) {
                    handleError(error, errno, msg, o);
                }

            });
        }
        finish();
        EventBusManager.getInstance().getBus().post(new GameEvent());
    }

    // 返回给JS
    public void sendResult(JSONObject result) {
        if (!TextUtils.isEmpty(callbackId)) {
            callbackJs(callbackId, JSBridgeUtil.buildResult(0, "", result));
        }

    }

    private void callbackJs(String callbackId, JSONObject data) {
        // Skips the call when the web view is gone or no callback id is set.
        if (webView != null && !TextUtils.isEmpty(callbackId))
            webView.callbackJS(callbackId, data);
    }
}
