/*
 * Turns on vivo push for this app and reports the registration id or a failure to a
 * PushInitObserver that must be set before startPush. startPush checks isEnabled, asks PushClient
 * to turn push on, and reads the id from PushClient in the listener once the state is 0. When push
 * is not enabled, it turns push off and reports failure at once.
 */
package com.bralefen.push.core;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.LivingLog;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoInitPushAgent implements InitPushAgent {

    private static final String TAG = "VivoInitPushAgent";
    /**
     * Set before startPush; the finally block there throws while it is null.
     */
    private PushInitObserver observer;
    private String registerId;
    private static final String appId = "YOUR_VIVO_APP_ID";
    private static final String appSecret = "YOUR_VIVO_APP_SECRET";


    VivoInitPushAgent() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {
        startPush(false);
    }

    @Override
    public void startPush(boolean isYouke) {
        LivingLog.info(TAG, String.format("init isYouke:%b", isYouke));

        try {
            if (isEnabled()) {
                buildConfig(isYouke);

                LivingLog.info("初始化注册", "调用register接口");

                // 开启推送，成功后获取用户的 regId
                PushClient.getInstance(AppEnvLite.getContext()).turnOnPush(new IPushActionListener() {

                    @Override
                    public void onStateChanged(int state) {
                        // A nonzero state is a failure, and the int itself goes to onFailure; the
                        // raw PushInitObserver accepts it alongside the String failures below.
                        if (state != 0) {
                            LivingLog.error(TAG, "注册失败 code=" + state);
                            // 注册失败调用onFailure
                            if (observer != null)
                                observer.onFailure(state);

                        } else {
                            // The listener does not receive the id, so it is read back from
                            // PushClient after a successful turn-on.
                            registerId = PushClient.getInstance(AppEnvLite.getContext()).getRegId();
                            LivingLog.info(TAG, "注册成功 registerId:" + registerId);
                            if (observer != null) {
                                observer.onSuccess(registerId);
                            }
                        }

                    }

                });

            } else {
                // Disabled or unsupported: push is switched off with a listener that only logs,
                // and failure is reported right away without waiting for that listener.
                PushClient.getInstance(AppEnvLite.getContext()).turnOffPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        LivingLog.error(TAG, "VivoInitPushAgent Init is turnOffPush!!!");
                    }
                });
                LivingLog.error(TAG, "VivoInitPushAgent Init is not isSupportPush!!!");
                observer.onFailure("this device can't use this Vivo Push sdk");
            }
        } catch (Exception e) {
            // Exceptions are reported as the same unsupported-device failure and then logged with
            // their cause.
            observer.onFailure("this device can't use this Vivo Push sdk");
            LivingLog.error(TAG, String.format("VivoInitPushAgent init=> register failed exception:%s ", e.getMessage()), e);

        } finally {
            if (observer == null) {
                throw new RuntimeException("VivoInitPushAgent mPushInitObserver == null!!!");
            }

        }
    }


    @Override
    public void release() {

    }

    @Override
    public void setPushInitObserver(PushInitObserver e) {
        observer = e;
    }

    public VivoPushConfig buildConfig(boolean isYouke) {
        return new VivoPushConfig("", appId, appSecret);
    }


    @Override
    public synchronized boolean isEnabled() {
        // Both values are computed before they are combined, so the log shows each one.
        boolean isSupportPush = PushClient.getInstance(AppEnvLite.getContext()).isSupport();
        boolean isEnabled = BralefenPushUtils.isVivoPushEnabled();
        LivingLog.error(TAG, "PushManager.isSupportPush(AppEnvLite.getContext():%b,BralefenPushUtils.getViVoPushConfig():%b", isSupportPush, isEnabled);
        return isSupportPush && isEnabled;
    }

    @Override
    public Object getConfig(boolean isYouke) {
        return buildConfig(isYouke);
    }
}
