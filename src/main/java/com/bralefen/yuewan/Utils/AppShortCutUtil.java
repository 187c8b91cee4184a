package com.bralefen.yuewan.Utils;

import android.content.Context;
import android.content.Intent;

import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;

/**
 * The launcher icon's badge: the unread count of chats and notifications, as the tab bar counts
 * it, sent to launchers that take the badge broadcast.
 */
public class AppShortCutUtil {

    public static void refreshAppIconNum(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        int count = NotifyInfoProvider.getInstance().getTotalUnreadCount()
                + ConversationInfoProvider.getInstance().getTotalUnreadCount();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
