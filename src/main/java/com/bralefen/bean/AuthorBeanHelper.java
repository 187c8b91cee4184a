/*
 * Static lookups that take a user or equipment bean, check it and its nested object for null, and
 * pass the nested id to LaShouBaseManager or NobilityManager. Null input or a missing nested
 * object gives a neutral result: null, false, 0 or an empty string. The two color methods parse
 * the text a manager returns and fall back to 0.
 */
package com.bralefen.bean;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;

public class AuthorBeanHelper {

    /**
     * Needs bean.activity.border; a missing level at any depth gives null.
     */
    public static Bitmap getBorderBitmap(EquipmentsBean bean) {
        if (bean != null && bean.activity != null && bean.activity.border != null) {
            String id = bean.activity.border.id;
            return LaShouBaseManager.getInstance().getBorderBitmap(id);
        }
        return null;
    }

    /**
     * True only when NobilityManager has a config for the noble id.
     */
    public static boolean hasNoble(AuchorBean bean) {
        boolean result = false;
        if (bean != null && bean.noble != null) {
            String id = bean.noble.id;
            result = NobilityManager.getInstance().getNobilityConfig(id) != null;
        }
        return result;
    }

    public static boolean isNobleEnabled(AuchorBean bean) {
        if (bean != null && bean.noble != null) {
            String id = bean.noble.id;
            return NobilityManager.getInstance().isProminentyOpen(id);
        }
        return false;
    }

    public static int getNobleColor(AuchorBean bean) {
        if (bean != null && bean.noble != null) {
            String id = bean.noble.id;
            String colorText = NobilityManager.getInstance().getProminentyColor2(id);
            // 0 is the fallback color int, returned when parsing throws.
            int color = 0;
            try {
                // "#FF0000" parses to 0xFFFF0000; missing or unparseable text throws, and the
                // catch leaves 0.
                color = Color.parseColor(colorText);
            } catch (Exception e) {
            }
            return color;
        }
        return 0;
    }

    public static boolean isNobleVip(AuchorBean bean) {
        if (bean != null && bean.noble != null) {
            String id = bean.noble.id;
            return NobilityManager.getInstance().isFontColorOpen(id);
        }
        return false;
    }

    /**
     * Same as getNobleColor, but reads the font color text instead.
     */
    public static int getNobleTextColor(AuchorBean bean) {
        if (bean != null && bean.noble != null) {
            String id = bean.noble.id;
            String colorText = NobilityManager.getInstance().getFontColor(id);
            int color = 0;
            try {
                color = Color.parseColor(colorText);
            } catch (Exception e) {
            }
            return color;
        }
        return 0;
    }

    public static boolean isNobleSpecial(AuchorBean bean) {
        if (bean != null && bean.noble != null) {
            String id = bean.noble.id;
            return NobilityManager.getInstance().isWelcomeOpen(id);
        }
        return false;
    }

    public static String getNobleName(AuchorBean bean) {
        if (bean != null && bean.noble != null) {
            String id = bean.noble.id;
            return NobilityManager.getInstance().getPrivilegeText(id);
        }
        // An empty string, not null, when there is no noble, so callers can set it as text
        // directly.
        return "";
    }

    /**
     * Needs bean.activity.medal; returns null when any level is missing.
     */
    public static Bitmap getMedalBitmap(EquipmentsBean bean) {
        if (bean != null && bean.activity != null && bean.activity.medal != null) {
            String id = bean.activity.medal.id;
            return LaShouBaseManager.getInstance().getMedalBitmap(id);
        }
        return null;
    }

}
