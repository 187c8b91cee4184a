/*
 * Turns a tapped push into an activity launch. startPushActivity asks buildPushIntent for a target
 * and falls back to MainActivity.start when there is none. buildPushIntent first calls
 * buildLoginIntent; a logged-out user gets the login screen carrying the push under "push".
 * Otherwise it stores getAppImportance's result in pushModel.count and picks a main tab, web page,
 * watch list or official-message screen by type. openMainTab later reads that count and, when it
 * is -1, starts MainActivity on a tab itself for types 1004 to 1006.
 */
package com.bralefen.push.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.bralefen.cover.CoverActivity;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.login.LoginAuthAct;
import com.bralefen.login.StartLoginAct;
import com.bralefen.main.MainActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.message.notify.list.MessageOfficialActivity;

import java.util.List;

public class PushNotificationRouter {

    //未登录时返回登录页：一键登录次数少于5次且极光认证可用时走一键登录
    public static Intent buildLoginIntent(Context context) {
        Intent intent = null;
        if (!UserUtils.isLoggedIn()) {
            // The stored count arrives as a string and is parsed with Integer.valueOf, which
            // throws NumberFormatException if it is not a number.
            int sloginNum = Integer.valueOf(StartLoginAct.getOneKeyLoginNum());
            if (sloginNum < 5 &&
                    JVerificationInterface.isInitSuccess() &&
                    JVerificationInterface.checkVerifyEnable(context)) {
                intent = new Intent(context, StartLoginAct.class);
                // From CoverActivity the login screen is pushed onto the existing stack; from any
                // other context NEW_TASK with CLEAR_TASK clears the task so login is the only
                // screen.
                if (!(context instanceof CoverActivity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } else {
                // Used once one-key login has been tried 5 or more times, or when the verification
                // SDK is not initialised or not usable on this device.
                intent = new Intent(context, LoginAuthAct.class);
                intent.putExtra("is_show_one_key_login", false);
                if (!(context instanceof CoverActivity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            }
        }
        return intent;
    }

    /**
     * 推送跳转
     */
    public static void startPushActivity(@NonNull Context context, @Nullable PushBeanNew pushModel) {
        // A null model skips routing entirely and opens the main screen.
        Intent intent = pushModel != null ? buildPushIntent(context, pushModel) : null;
        if (intent != null) {
            context.startActivity(intent);
        } else {
            MainActivity.start(context);
        }
    }

    /**
     * @return 是否打开了主页tab
     */
    public static boolean openMainTab(Context context, @Nullable PushBeanNew pushModel) {
        boolean tabIndexExist = false;
        if (pushModel != null) {
            // -1 is the value getAppImportance returns when no running process matches the
            // package; buildPushIntent writes that value into count.
            if (pushModel.count == -1) {
                // Types 1004 and 1005 open tab 8, and 1006 opens tab 6; any other type leaves the
                // result false.
                if (pushModel.type == 1005 || pushModel.type == 1004) {
                    MainActivity.MainIntent mainIntent = new MainActivity.MainIntent();
                    mainIntent.setTabIndex(String.valueOf(8));
                    context.startActivity(mainIntent.build(context));
                    tabIndexExist = true;
                } else if (pushModel.type == 1006) {
                    MainActivity.MainIntent mainIntent = new MainActivity.MainIntent();
                    mainIntent.setTabIndex(String.valueOf(6));
                    context.startActivity(mainIntent.build(context));
                    tabIndexExist = true;
                }
            }
        }
        return tabIndexExist;
    }

    /**
     * 推送跳转
     */
    public static Intent buildPushIntent(Context context, PushBeanNew pushModel) {
        // Non-null only for a logged-out user, in which case no type routing happens here.
        Intent intent = buildLoginIntent(context);
        if (intent != null) {
            Bundle data = new Bundle();
            // The push travels with the login intent under "push", so the login screens receive
            // the original message.
            data.putSerializable("push", pushModel);
            intent.putExtras(data);
            return intent;
        } else {
            int importance = getAppImportance(context);
            // Overwrites count with 1 (foreground), 2 (background) or -1 (process not found);
            // openMainTab depends on this value.
            pushModel.count = importance;
            // A type without a case leaves intent null, which makes startPushActivity open
            // MainActivity instead; 1001 opens tab 9, 1002 tab 6, 1003 tab 8.
            switch (pushModel.type) {
                case 1001: {
                    MainActivity.MainIntent mainIntent = new MainActivity.MainIntent();
                    mainIntent.setTabIndex(String.valueOf(9));
                    intent = mainIntent.build(context);
                    break;
                }
                case 1002: {
                    MainActivity.MainIntent mainIntent = new MainActivity.MainIntent();
                    mainIntent.setTabIndex(String.valueOf(6));
                    intent = mainIntent.build(context);
                    break;
                }
                case 1004:
                    intent = ActivityH5Inner.createIntentWithPush(context, "h5url", false, pushModel);
                    break;
                case 1005:
                    intent = new WatchesListActivity.WatchIntent()
                            .setFeedId("")
                            .setAutoPlay(false)
                            .setAuthorName("auchorName")
                            .setCover("")
                            .setFrom("push")
                            .setTitle("")
                            .setPushBean(pushModel)
                            .setRelateId("relateid")
                            .build(context);
                    break;
                case 1003:
                    MainActivity.MainIntent MessageIntent = new MainActivity.MainIntent();
                    MessageIntent.setTabIndex(String.valueOf(8));
                    intent = MessageIntent.build(context);
                    break;
                // 1006 opens the official-message list directly and passes the whole model under
                // "push".
                case 1006: {
                    intent = new Intent(context, MessageOfficialActivity.class);
                    intent.putExtra("push", pushModel);
                    break;
                }
            }
        }

        return intent;
    }

    // 前台返回1，后台返回2，未找到本进程返回-1
    private static int getAppImportance(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // The first process whose name equals the package name decides; processes with a suffix
        // such as ":push" do not match.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
            if (runningAppProcessInfo.processName.equals(context.getPackageName())) {
                // Any importance other than IMPORTANCE_FOREGROUND, including visible or service
                // states, is reported as 2.
                if (runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
        return -1;
    }
}
