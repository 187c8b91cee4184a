/*
 * Static helpers for the user's gender and one shared typeface. The gender falls back to "N" when
 * the stored value is empty. The typeface is loaded from the "DINCond-Black.ttf" asset on first
 * use and then cached in a static field for later calls.
 */
package com.pelmevio.shengjian.manager;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.user.UserUtils;

public class ShengjianConfigManager {

    public static String getUserGender() {
        String g = UserUtils.getGender();
        if (!TextUtils.isEmpty(g)) {
            return g;
        }

        return "N";
    }

    protected static Typeface typeface;

    public static void applyTypeface(TextView tv) {
        if (tv != null) {
            tv.setTypeface(getTypeface());
        }
    }

    public static Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(AppEnvLite.getAppContext().getAssets(), "DINCond-Black.ttf");
        }
        return typeface;
    }
}
