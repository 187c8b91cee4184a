/*
 * Decides when a pushed activity-dialog payload is shown as an in-app H5 dialog. handlePush drops
 * expired payloads, posts live ones to the handler while the app is in the foreground, and
 * otherwise stores the payload's JSON in preferences keyed by user id. checkOnReturnToApp later
 * reads that stored payload back, shows it if its end time has not passed, and then removes it.
 * Display goes through handleMessage, which waits while the cover activity is on top, and then
 * showDialog, which picks the preload route or the plain dialog route from a preference switch.
 */
package com.bralefen.main.activedialog;

import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.cover.CoverActivity;
import com.bralefen.dispatch.WebViewPreLoadHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.push.PushActiveDialogBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the handler callback so that foreground pushes posted in handlePush are shown later
 * from handleMessage rather than inside handlePush itself.
 */
public class ActiveDialogManager implements WeakHandler.IHandler {
    /**
     * Preference keys are this prefix plus a user id, so each user has a single stored payload
     * slot and a later save for the same id writes to the same key.
     */
    private static final String KEY_PREFIX = "active_dialog_";


    private static final int MSG_SHOW_DIALOG = 100;
    public static String TAG = ActiveDialogManager.class.getSimpleName();

    private WeakHandler handler = null;

    private ActiveDialogManager() {
        handler = new WeakHandler(this);
    }

    private static volatile ActiveDialogManager INSTANCE;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock ensures only one instance is ever created.
     */
    public static ActiveDialogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ActiveDialogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ActiveDialogManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Rebuilds a payload from the JSON saved for selfId. Returns null when no user is logged in,
     * when nothing is stored under the key, or when the text is not valid JSON. Only creatime,
     * endtime, scheme and repeatShow are restored, and repeatShow is false when absent.
     */
    @Nullable
    private PushActiveDialogBean readSavedBean(String selfId) {
        try {
            if (!UserUtils.isLogin()) {
                return null;
            }
            PushActiveDialogBean pushActiveDialogBean = new PushActiveDialogBean();
            String savedPush = PreferenceManager.getString(KEY_PREFIX + selfId, "");
            if (TextUtils.isEmpty(savedPush)) {
                return null;
            }
            JSONObject object = new JSONObject(savedPush);
            pushActiveDialogBean.mPushJson = object;
            pushActiveDialogBean.creatime = object.optLong("creatime");
            pushActiveDialogBean.endtime = object.optLong("endtime");
            pushActiveDialogBean.scheme = object.optString("scheme");
            pushActiveDialogBean.repeatShow = object.optBoolean("repeatShow", false);
            return pushActiveDialogBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A repeat push forces repeatShow on the bean and also writes it into the JSON, so the flag
     * survives if the payload is saved here and re-read by readSavedBean.
     */
    public void handlePush(PushActiveDialogBean bean, boolean isRepeatPush) {
        if (bean == null) {
            return;
        }
        if (isRepeatPush) {
            bean.repeatShow = true;
            try {
                bean.mPushJson.put("repeatShow", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Expired payloads, where mTime is greater than endtime, are neither shown nor saved.
        if (bean.mTime <= bean.endtime) {
            if (!BaseApplication.getInstance().isBackground()) {
                HLog.log(TAG, "ActiveDialogManager is at Foreground");
                Message msg = Message.obtain();
                msg.obj = bean;
                msg.what = MSG_SHOW_DIALOG;
                // Foreground: the bean travels in msg.obj to handleMessage.
                handler.sendMessage(msg);
            } else {
                // Background: a null mPushJson saves an empty string, which readSavedBean treats
                // as nothing saved.
                String pushString = "";
                if (bean.mPushJson != null) {
                    pushString = bean.mPushJson.toString();
                }
                String selfId = UserUtils.getUserId();
                // The payload's own selfId takes precedence over the logged-in user id for the
                // key; if both are empty nothing is saved and the push is dropped.
                if (!TextUtils.isEmpty(bean.selfId)) {
                    HLog.log(TAG, "ActiveDialogManager 保存已经登录的人的push内容 selfId" + pushString);
                    PreferenceManager.putString(KEY_PREFIX + bean.selfId, pushString);
                } else if (!TextUtils.isEmpty(selfId)) {
                    HLog.log(TAG, "ActiveDialogManager 保存已经登录的人的push内容" + pushString);
                    PreferenceManager.putString(KEY_PREFIX + selfId, pushString);
                }
            }
        }
    }

    private void showDialog(PushActiveDialogBean bean) {
        if (bean == null) {
            return;
        }
        // A switch value of 1, which is also the default when the preference is unset, routes
        // through the web-view preload helper; any other value opens the dialog through JumpUtils.
        if (PreferenceManager.getInt("webview_preload_switch", 1) == 1) {
            // Unless repeatShow is set, a matching dialog already on top blocks a second one; each
            // route checks for its own activity class name.
            if (!bean.repeatShow && TextUtils.equals(Utils.getTopActivityName(BaseApplication.getContext()),
                    "com.bralefen.main.activedialog.H5PreloadDialogActivity")) {
                HLog.log("webviewpreload", "ActiveDialogManager has one ActiveDialogActivity");
                return;
            }
            HLog.log("webviewpreload", "ActiveDialogManager startActivity url:" + bean.scheme);
            WebViewPreLoadHelper.getInstance(AppEnvLite.getAppContext()).open(bean.scheme);
        } else {
            if (!bean.repeatShow && TextUtils.equals(Utils.getTopActivityName(BaseApplication.getContext()),
                    "com.bralefen.main.activedialog.ActiveDialogActivity")) {
                HLog.log(TAG, "ActiveDialogManager has one ActiveDialogActivity");
                return;
            }
            HLog.log(TAG, "ActiveDialogManager startActivity url:" + bean.scheme);
            JumpUtils.H5Dialog.openDialog(bean.scheme).setFinishLiveEnd(false).launch();
        }
    }

    /**
     * Removes only the entry of the current user; with no user id nothing is removed.
     */
    public void clearSavedPush() {
        //当用户登录上的时候 才删除push
        if (!TextUtils.isEmpty(UserUtils.getUserId())) {
            PreferenceManager.remove(KEY_PREFIX + UserUtils.getUserId());
        }
    }

    /**
     * The current time is taken in seconds and compared with endtime. The saved payload is cleared
     * whether it was shown or expired, so it is shown at most once after a return.
     */
    public void checkOnReturnToApp() {
        long time = System.currentTimeMillis() / 1000;
        PushActiveDialogBean bean = readSavedBean(UserUtils.getUserId());
        if (bean == null) {
            return;
        }
        if (time <= bean.endtime) {
            HLog.log(TAG, "tester 回到应用 未过期，弹窗");
            showDialog(bean);
        } else {
            HLog.log(TAG, "tester 回到应用 已过期");
        }
        clearSavedPush();
    }

    @Override
    public void handleMessage(Message msg) {
        // While the cover activity is on top, every queued show message is removed and this bean
        // is re-posted 2000 ms later, so the newest bean replaces earlier ones and the check
        // repeats every 2 s until the cover is gone.
        if (msg.what == MSG_SHOW_DIALOG) {
            PushActiveDialogBean bean = (PushActiveDialogBean) msg.obj;
            if (TextUtils
                    .equals(Utils.getTopActivityName(BaseApplication.getContext()), CoverActivity.class.getName())) {
                HLog.log(TAG, "ActiveDialogManager CoverActivity is showing then ClickDelay 2s");
                Message delayedMsg = Message.obtain();
                delayedMsg.obj = bean;
                delayedMsg.what = MSG_SHOW_DIALOG;
                handler.removeMessages(MSG_SHOW_DIALOG);
                handler.sendMessageDelayed(delayedMsg, 2000);
            } else {
                showDialog(bean);
            }
        }
    }
}
