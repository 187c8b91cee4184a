/*
 * Remembers, per signed-in user, the calendar day on which the message tip was last shown. It
 * stores today's date as a "yyyy-MM-dd" string under a key that ends with the user's uid.
 * isMessageTipShownToday is true only while that stored string equals today's date.
 */
package com.bralefen.manager;

import android.text.TextUtils;

import com.bralefen.user.UserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CheckMessageTipManager {
    private static final String LAST_OPEN_KEY_PREFIX = "last_open_message_time_";

    private static String formatToday() {
        Date today = new Date();
        // 年-月-日
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return formatter.format(today);
    }

    public static void markMessageTipShown() {
        PreferenceManager.setStringValue(LAST_OPEN_KEY_PREFIX + UserUtils.getUid(), formatToday());
    }

    public static boolean isMessageTipShownToday() {
        String today = formatToday();
        // The default "0" never matches a date string, so a user with nothing stored reads as not
        // shown. A value written on an earlier day also stops matching, so the check resets with
        // each calendar day in the device's time zone.
        if (TextUtils.equals(PreferenceManager.getStringValueOrDefault(LAST_OPEN_KEY_PREFIX + UserUtils.getUid(), "0"), today)) {
            return true;
        }
        return false;
    }
}
