/*
 * Registers the device with the OPPO push service and reports the outcome to a PushInitObserver
 * that must be set first through setPushInitObserver. startPush checks the app-level switch in
 * BralefenPushUtils and device support, then calls PushManager.register with this object as the
 * PushCallback. The SDK answers later through onRegister, which keeps the registration id and
 * calls onSuccess or onFailure. An unsupported device, or an exception during the attempt, reports
 * onFailure right away. The other callbacks only log the results of alias, tag, status, push-time
 * and account calls.
 */
package com.bralefen.push.core;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.LivingLog;

import java.util.Arrays;
import java.util.List;

class OppoInitPushAgent implements  PushCallback,InitPushAgent
{
    private static final String TAG = "OppoInitPushAgent";
    private static final String appKey = "YOUR_OPPO_APP_KEY";
    private static final String appSecret = "YOUR_OPPO_APP_SECRET";
    /**
     * Receives registration results; it must be set before startPush, whose finally block throws
     * while it is null.
     */
    private PushInitObserver observer;
    /**
     * Registration id from a successful onRegister; it is written nowhere else and stays null
     * until then.
     */
    private String registerId;

    /**
     * Returns a config built exactly as startPush builds it, typed as Object for the InitPushAgent
     * interface.
     */
    @Override
    public Object getConfig(boolean isYouke)
    {
        return buildConfig(isYouke);
    }


    @Override
    public void startPush(boolean isYouke) {
        LivingLog.info(TAG,String.format("init isYouke:%b",isYouke));

        try
        {
            // Both the app switch and device support must hold; if either is false the else branch
            // fails without calling register.
            if (BralefenPushUtils.isOppoPushEnabled() && PushManager.isSupportPush(AppEnvLite.getContext()))
            {
                OppoPushConfig config = buildConfig(isYouke);

                LivingLog.info("初始化注册","调用register接口");

                // Registration is asynchronous: the result comes later through onRegister, not as
                // a return value here.
                PushManager.getInstance().register(AppEnvLite.getContext(), config.getAppKey(), config.getAppSecret(), this);
            }
            else
            {
                LivingLog.error(TAG,"OppoInitPushAgent Init is not isSupportPush!!!");
                observer.onFailure("this device can't use this Oppo Push sdk");
            }
        }
        catch (Exception e)
        {
            // Any exception from the checks or from register is reported as the same
            // unsupported-device failure and then logged with its cause.
            observer.onFailure("this device can't use this Oppo Push sdk");
            LivingLog.error(TAG,String.format("OppoInitPushAgent init=> register failed exception:%s ",e.getMessage()),e);

        }finally {
            // This runs on every exit, so a null observer always ends in this RuntimeException,
            // even after register was called on the supported path.
            if(observer==null){
                throw new RuntimeException("OppoInitPushAgent mPushInitObserver == null!!!");
            }

        }
    }

    @Override
    public void start() {
        // start is startPush with isYouke set to false.
        startPush(false);
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {

    }

    @Override
    public void setPushInitObserver(PushInitObserver e) {
        this.observer = e;
    }

    public OppoPushConfig buildConfig(boolean isYouke)
    {
        // Builds a new config each call from the class-level key and secret, with an empty first
        // argument.
        return new OppoPushConfig("",appKey,appSecret);
    }

    @Override
    public synchronized boolean isEnabled()
    {
        boolean isSupportPush = PushManager.isSupportPush(AppEnvLite.getContext());
        boolean isEnabled = BralefenPushUtils.isOppoPushEnabled();
        // Both flags are computed before they are combined, so the log shows each one, unlike the
        // short-circuit test in startPush.
        LivingLog.error(TAG,"PushManager.isSupportPush(AppEnvLite.getContext():%b,BralefenPushUtils.isOppoPushEnabled():%b",isSupportPush,isEnabled);
        return isSupportPush && isEnabled;
    }

    @Override
    public void onRegister(int code, String s) {
        // Code 0 means success, and s is then the registration id; any other code makes s the
        // SDK's message, which goes to onFailure.
        if (code == 0) {
            LivingLog.info(TAG,"注册成功 registerId:" + s);
            registerId = s;
            if(observer!=null){
                observer.onSuccess(registerId);
            }

        } else {
            LivingLog.error(TAG,"注册失败 code=" + code + ",msg=" + s);
            if(observer!=null){
                observer.onFailure(s);
            }
        }
    }

    @Override
    public void onUnRegister(int code) {
        if (code == 0) {
            LivingLog.info(TAG,"注销成功" + " code=" + code);
        } else {
              LivingLog.error(TAG,"注销失败" + " code=" + code);
        }
    }

    /**
     * This callback and all later ones only log; none of them touches observer or registerId.
     */
    @Override
    public void onGetAliases(int code, List<SubscribeResult> list) {
        if (code == 0) {
            LivingLog.info(TAG,"获取别名成功"+ " code=" + code + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LivingLog.error(TAG,"获取别名失败"+ " code=" + code);
        }
    }

    @Override
    public void onSetAliases(int code, List<SubscribeResult> list) {
        if (code == 0) {
            LivingLog.info(TAG,"设置别名成功" + " code=" + code + ",msg=" +  Arrays.toString(list.toArray()));
        } else {
            LivingLog.error(TAG,"设置别名失败" + " code=" + code);
        }
    }

    @Override
    public void onUnsetAliases(int code, List<SubscribeResult> list) {
        if (code == 0) {
            LivingLog.error(TAG,"取消别名成功","code=" + code + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LivingLog.error(TAG,"取消别名失败" + " code=" + code);
        }
    }

    @Override
    public void onSetTags(int code, List<SubscribeResult> list) {
        if (code == 0) {
            LivingLog.error(TAG,"设置标签成功","code=" + code + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LivingLog.error(TAG,"设置标签失败" + " code=" + code);
        }
    }

    @Override
    public void onUnsetTags(int code, List<SubscribeResult> list) {
        if (code == 0) {
            LivingLog.error(TAG,"取消标签成功","code=" + code + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LivingLog.error(TAG,"取消标签失败" + " code=" + code);
        }
    }

    @Override
    public void onGetTags(int code, List<SubscribeResult> list) {
        if (code == 0) {
            LivingLog.error(TAG,"获取标签成功","code=" + code + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LivingLog.error(TAG,"获取标签失败" + " code=" + code);
        }
    }

    @Override
    public void onGetPushStatus(int code, int status) {
        // Logged as normal only when the call succeeded and the status is 0; a nonzero code or a
        // nonzero status is logged as an error.
        if (code == 0 && status == 0){
            LivingLog.error(TAG,"Push状态正常","code=" + code + ",status=" + status);
        }else {
            LivingLog.error(TAG,"Push状态错误" + " code=" + code + ",status=" + status);
        }
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
        if (code == 0 && status == 0){
            LivingLog.error(TAG,"通知状态正常","code=" + code + ",status=" + status);
        }else {
            LivingLog.error(TAG,"通知状态错误" + " code=" + code + ",status=" + status);
        }
    }

    @Override
    public void onSetPushTime(int code, String s) {
        LivingLog.info("SetPushTime","code=" + code + ",result:" + s);
    }

    @Override
    public void onSetUserAccounts(int code, List<SubscribeResult> list) {
        LivingLog.info(TAG,"onSetUserAccounts code=" + code);
    }

    @Override
    public void onUnsetUserAccounts(int code, List<SubscribeResult> list) {
        LivingLog.info(TAG,"onUnsetUserAccounts code=" + code);
    }

    @Override
    public void onGetUserAccounts(int code, List<SubscribeResult> list) {
        LivingLog.info(TAG,"onGetUserAccounts code=" + code);
    }
}
