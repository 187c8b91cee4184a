package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

/**
 * Gift values shared by the room, the party room and the red packets: the day whose gift times are
 * cached, its default, and the text toasted when a send or a red packet fails.
 */
public class GiftConstant {
    /** Day (yyyyMMdd) used when a gift's time can't be read. */
    public static final long DEFAULT_DAY = 0L;
    public static final long DEFAULT_DATE = DEFAULT_DAY;

    /** Latest day whose gift time was accepted; BaseStateBean moves it forward only. */
    public static long cacheDay = DEFAULT_DAY;

    /** The server's message when it gives one, else the plain operation-failed text. */
    public static String getErrorMessage(int errno, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return StringUtils.getString(R.string.toast_operation_failed);
    }
}
