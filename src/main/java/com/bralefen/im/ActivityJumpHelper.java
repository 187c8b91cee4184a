/*
 * Opens screens of another installed application package, held in hualianPackage, by building an
 * explicit Intent with a fixed ComponentName for each target. Each method creates a fresh Intent,
 * adds the string or boolean extras that target reads, and starts it through the caller's Context.
 * No state is kept between calls. Only openSetMakingsTags checks the login state first, and
 * without a login it redirects to the login flow instead.
 */
package com.bralefen.im;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;

public class ActivityJumpHelper {
    /**
     * This package is part of every ComponentName built below. If no application with this package
     * and the named class is installed, startActivity throws ActivityNotFoundException.
     */
    private final static String hualianPackage = "com.fentavex.hualian";
    private final static String bralefenPackage = "com.bralefen";
    /**
     * 从UIKIT中跳转到支付页面
     * @param context
     */
    public static void openPaymentActivity(Context context) {
        Intent intent = new Intent();
        ComponentName component = new ComponentName(hualianPackage, "com.bralefen.payment.PaymentActivity");
        intent.setComponent(component);
        context.startActivity(intent);
    }

    /**
     * 从UIKIT中跳转到登录页面
     * @param context
     * @param dialog 是否带有dialog效果
     */
    public static void openLoginActivity(Context context, boolean dialog) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(hualianPackage, "com.bralefen.user.LoginAndRegisterActivity");
        intent.setComponent(comp);
        intent.putExtra("dialog", dialog);
        context.startActivity(intent);
    }

    /**
     * 从UIKIT跳到世界红包界面
     * @param context
     * @param roomId 主播id
     * @param uid 用户id
     */
    public static void openWorldRedPacket(Context context, String roomId, String uid) {
        Intent intent = new Intent();
        // This is the same dispatcher class that openJumpCenter opens, and playtid carries the
        // room id in both. The extras isPacket=true and from=worldRedPacket are what set this call
        // apart.
        intent.setComponent(new ComponentName(hualianPackage, "com.bralefen.dispatch.ActivityJumpCenter"));
        intent.putExtra("playtid", roomId);
        intent.putExtra("userid", uid);
        intent.putExtra("isPacket", true);
        intent.putExtra("from", "worldRedPacket");
        context.startActivity(intent);
    }

    /**
     * 从UIKIT中跳转到个人信息界面
     * @param context
     * @param uid 用户id
     * @param from 跳转时显示来源
     * @param isMiniY
     */
    public static void openPersonalPage(Context context, String uid, String from, int isMiniY) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(hualianPackage, "com.bralefen.profile.ta.PersonalActivity"));
        // NEW_TASK lets this start succeed even when context is not an Activity, for example an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userid", uid);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * 从UIKIT中跳转到标签页面
     * @param context
     * @param uid  用户id
     * @param fromRoomId  房间id
     */
    public static void openSetMakingsTags(Context context, String uid, String fromRoomId) {
        // Without a login, context is cast to Activity for the login jump, so callers must pass an
        // Activity in that case or the cast throws ClassCastException. The tags screen is then not
        // opened.
        if (!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity((Activity)context);
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(hualianPackage, "com.bralefen.tagging.SetMakingsTagsActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uid", uid);
        // roomid is added only for a non-null, non-empty room id, so the target sees the key as
        // absent rather than empty.
        if (!TextUtils.isEmpty(fromRoomId)) {
            intent.putExtra("roomid", fromRoomId);
        }
        context.startActivity(intent);
    }

    /**
     * 从UIKIT中跳转到中间层页面
     * @param context
     * @param roomId 主播id
     */
    public static void openJumpCenter(Context context, String roomId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(hualianPackage, "com.bralefen.dispatch.ActivityJumpCenter"));
        intent.putExtra("playtid", roomId);
        context.startActivity(intent);
    }

    /**
     * 从UIKIT跳到web界面
     * @param context
     * @param URL
     * @param h5token
     */
    public static void openH5Inner(Context context, String URL, String h5token) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(hualianPackage, "com.bralefen.dispatch.ActivityH5Inner"));
        intent.putExtra("URL", URL);
        // The web screen is always asked to hide its top bar. h5token is passed through as given,
        // null included.
        intent.putExtra("hideTopbar", true);
        intent.putExtra("h5token", h5token);
        context.startActivity(intent);
    }
}
