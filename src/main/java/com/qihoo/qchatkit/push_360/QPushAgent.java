/*
 * Wraps the push SDK client and QPushHandlerService so the rest of the app drives push through a
 * few static calls. registerPushIntentService hooks the service into the SDK agent and starts it.
 * The other public methods either send the service a start intent tagged by an IntentType extra,
 * which its onStart dispatches on, or call its static logout. Each path catches Throwable and
 * returns quietly, and a null context is ignored.
 */
package com.qihoo.qchatkit.push_360;

import android.content.Context;
import android.content.Intent;

import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.cx.PushClientConfig;

public class QPushAgent {


    private static final String TAG = "push360";
    private static final boolean GeTui_Mark = false;

    public static void registerPushIntentService(Context context) {
        if (context == null) {
            return;
        }
        try {
            PushClientAgent pushClientAgent = PushClientAgent.getInstance();

            pushClientAgent.registerPushIntentService(QPushHandlerService.class);

            // Configured before start() so the setting is already in place when the agent starts.
            PushClientConfig.setCloseSdkParseMessage(true);

            pushClientAgent.start(context);
        } catch (Throwable e) {
        }

    }

    private static void startQPush(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.startService(new Intent(context, QPushHandlerService.class));
        } catch (Throwable e) {
        }
    }

    private static void logoutQPush(Context context) {
        try {
            // No null check here: QPushHandlerService.logout skips unsetAlias on a null context
            // but still resets its alias fields.
            QPushHandlerService.logout(context);
        } catch (Throwable e) {
        }
    }

    private static void sendForeMarkToQPushService(Context context, boolean isFore) {

        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(context, QPushHandlerService.class);
            // Sent as 1 for foreground and 0 for background; the service leaves its flag unchanged
            // for any other value.
            intent.putExtra(QPushHandlerService.ForeTag, isFore ? 1 : 0);
            intent.putExtra(QPushHandlerService.IntentType, QPushHandlerService.IntentType_ForeMark);
            context.startService(intent);
        } catch (Throwable e) {
        }
    }

    private static void showNoticeToQPushService(Context context) {

        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(context, QPushHandlerService.class);
            // No ForeTag extra is added; the service only flushes its cached messages if it is not
            // in the foreground state.
            intent.putExtra(QPushHandlerService.IntentType, QPushHandlerService.IntentType_ShowNoticeMark);
            context.startService(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * 注意这是抽象消息推送的方法
     */
    public static void initPush(Context context) {
        QPushAgent.startQPush(context);
    }

    /**
     * 注意这是抽象消息推送的方法
     */
    public static void logout(Context context) {
        QPushAgent.logoutQPush(context);
    }

    /**
     * 注意这是抽象消息推送的方法
     */
    public static void sendForeMarkToService(Context context, boolean isFore) {
        QPushAgent.sendForeMarkToQPushService(context, isFore);
    }

    /**
     * 注意这是抽象消息推送的方法
     */
    public static void showNotice(Context context) {
        QPushAgent.showNoticeToQPushService(context);
    }


}
