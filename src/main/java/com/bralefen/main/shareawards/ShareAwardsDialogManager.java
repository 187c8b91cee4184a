/*
 * Shows a share-awards dialog from push data by posting a GlobalShareAwardsEventBean on the event
 * bus. handlePush sends a push to the handler while the app is in the foreground, or stores its
 * JSON in preferences under a per-user key while the app is in the background. showCachedDialog
 * later reads the current user's entry, posts it if its endtime hasn't passed, and then deletes
 * the entry. While CoverActivity is on top, handleMessage defers the post in 3-second steps.
 */
package com.bralefen.main.shareawards;

import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.cover.CoverActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.push.PushShareAwardsDialogBean;
import com.bralefen.push.bean.GlobalShareAwardsEventBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用状态转为后台的时候 存储弹窗信息 回前台后
 */
public class ShareAwardsDialogManager implements WeakHandler.IHandler {

    /**
     * The stored key is this prefix plus a user id, for example share_awards_dialog_42 for user
     * 42.
     */
    private final static String SPREF_KEY_PREFIX = "share_awards_dialog_";

    public static String TAG = "ShareAwardsDialogManager";

    private WeakHandler handler = new WeakHandler(this);

    private final static int MSG_SHOW_DIALOG = 256;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ShareAwardsDialogManager instance;

    private ShareAwardsDialogManager() {
    }

    public static ShareAwardsDialogManager getInstance() {

        if (instance == null) {
            synchronized (ShareAwardsDialogManager.class) {
                if (instance == null) {
                    instance = new ShareAwardsDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从sp里面读出之前已经存过的bean 用于切后台显示的情况
     */
    @Nullable
    private PushShareAwardsDialogBean readCachedBean(String id){
        String json;
        // Returns null when logged out, nothing is stored, or the JSON does not parse. Only url and
        // endtime are read from the stored JSON.
        try {
            //没登录就不显示
            if(!UserUtils.isLogin()){
                return null;
            }
            PushShareAwardsDialogBean bean = new PushShareAwardsDialogBean();
            json = PreferenceManager.getStringValueOrDefault(SPREF_KEY_PREFIX + id,"");
            if(TextUtils.isEmpty(json)){
                return null;
            }else {
                JSONObject jsonObject = new JSONObject(json);
                bean.url = jsonObject.optString("url");
                // endtime is in seconds, to match showCachedDialog's currentTimeMillis()/1000. A
                // missing endtime reads as 0, which counts as expired.
                bean.endtime = jsonObject.optLong("endtime");
                return bean;
            }
        } catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 如果是前台 push到来会展示
     * 如果是后台 先存下
     */
    public void handlePush(PushShareAwardsDialogBean bean) {
        if (bean == null) {
            return;
        }

        // Foreground pushes are never stored, so showCachedDialog cannot find them later.
        if (!BaseApplication.getInstance().isBackground()) {
            HLog.write(TAG,"ShareAwardsDialogManager is at Foreground");
            Message message = Message.obtain();
            message.obj = bean;
            message.what = MSG_SHOW_DIALOG;
            handler.sendMessage(message);
        } else {
            String json;
            // A null push JSON is stored as an empty string, which readCachedBean treats as
            // nothing stored.
            if (bean.mPushJson == null) {
                json = "";
            } else {
                json = bean.mPushJson.toString();
            }
            String id = UserUtils.getUserId();
            // selfId takes priority over the logged-in user id. When both are empty, nothing is
            // saved and the push is dropped.
            if(!TextUtils.isEmpty(bean.selfId)){
                HLog.write(TAG,"ShareAwardsDialogManager 保存已经登录的人的push内容 selfId" + json);
                PreferenceManager.setStringValue(SPREF_KEY_PREFIX + bean.selfId, json);
            }else if(!TextUtils.isEmpty(id)){
                HLog.write(TAG,"ShareAwardsDialogManager 保存已经登录的人的push内容" + json);
                PreferenceManager.setStringValue(SPREF_KEY_PREFIX + id, json);
            }
        }
    }

    /**
     * 发出eventbus 显示弹窗
     */
    private void postShareAwardsEvent (PushShareAwardsDialogBean bean){
        if(bean == null){
            return;
        }
        GlobalShareAwardsEventBean eventBean = new GlobalShareAwardsEventBean();
        eventBean.type = bean.type;
        eventBean.url = bean.url;
        eventBean.text = bean.mText;
        EventBusManager.getInstance().getEventBus().post(eventBean);
    }

    /**
     * 用户没退出登录的情况下 清除缓存
     */
    public void clearCachedBean(){
        // Only the current user's key is cleared; an entry saved under a different selfId remains.
        if(!TextUtils.isEmpty(UserUtils.getUserId())){
            PreferenceManager.removeValue(SPREF_KEY_PREFIX + UserUtils.getUserId());
        }
    }

    /**
     * 如果应用是从后台切换到前台 弹窗
     */
    public void showCachedDialog() {
        // Seconds, to compare with endtime: with endtime 1000, a value of 1000 still shows the
        // dialog and 1001 does not.
        long timeStamp = System.currentTimeMillis() /1000;
        PushShareAwardsDialogBean cachedBean = readCachedBean(UserUtils.getUserId());
        if(cachedBean == null){
            return;
        }
        //未结束 就显示
        if(timeStamp <= cachedBean.endtime){
            HLog.write(TAG,"ShareAwardDialogManager 回到应用 未过期，弹窗");
            postShareAwardsEvent(cachedBean);
        }else {
            HLog.write(TAG,"ShareAwardDialogManager 回到应用 已过期");
        }
        // The entry is removed whether or not it was shown, so each stored push is tried only
        // once.
        clearCachedBean();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SHOW_DIALOG) {
            PushShareAwardsDialogBean dialogBean = (PushShareAwardsDialogBean) msg.obj;
            //前台
            //如果正在显示CoverActivity 延迟3s 再显示
            if (TextUtils.equals(Utils.getTopActivityName(BaseApplication.getContext()), CoverActivity.class.getName())) {
                HLog.write(TAG, "ShareAwardsDialogManager CoverActivity is showing then ClickDelay 3s");
                Message newMessage = Message.obtain();
                newMessage.obj = dialogBean;
                newMessage.what = MSG_SHOW_DIALOG;
                // Removing every pending MSG_SHOW_DIALOG first keeps one retry queued, so if
                // several pushes arrive while CoverActivity is on top, only the latest one is
                // shown.
                handler.removeMessages(MSG_SHOW_DIALOG);
                handler.sendMessageDelayed(newMessage, 3000);
            } else {
                postShareAwardsEvent(dialogBean);
            }

        }
    }
}
