package com.bralefen.deeplink;

import android.text.TextUtils;

import com.bralefen.base.AppPageManager;
import com.bralefen.utils.DisplayUtils;

/**
 * The deep link that opened the app from a partner's app: where it came from, which screen it
 * asked for (jumpType) and the url that takes the user back. Cleared once the user goes back.
 */
public class BaseDeepLinkManager {

    /** The partner apps whose links open the app with a way back (the vivo back button). */
    private static final String[] DEEP_LINK_SOURCES = {"vivo"};

    /** The action of the event that is posted when the user goes back to the partner's app. */
    public static final String deepLinkAction = "deeplink_back";
    /** The "from" that screens opened by a deep link pass on. */
    public static final String deepLinkFrom = "deeplink";

    public static String from;
    public static String channel;
    public static String backUrl;
    public static int jumpType;

    private static boolean handled;

    public static boolean isDeepLinkSource(String from) {
        if (TextUtils.isEmpty(from)) {
            return false;
        }
        for (String source : DEEP_LINK_SOURCES) {
            if (source.equalsIgnoreCase(from)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeepLinkFrom(String from) {
        return isDeepLinkSource(from) || TextUtils.equals(from, deepLinkFrom);
    }

    /** True while the app runs for a deep link that has not been gone back from. */
    public static boolean isFromDeepLink() {
        return isDeepLinkSource(from);
    }

    public static boolean isDeepLinkLaunch() {
        return isFromDeepLink();
    }

    public static boolean hasBackUrl() {
        return !TextUtils.isEmpty(backUrl);
    }

    /** True once the user went back, until a new deep link comes in. */
    public static boolean isBackHandled() {
        return handled && !isDeepLinkSource(from);
    }

    public static boolean isDeepLinkHandled() {
        return isBackHandled();
    }

    public static boolean isMainLaunched() {
        return AppPageManager.getInstance().hasMainActivity();
    }

    /** The user went back: the link is done with. */
    public static void clearDeepLink() {
        handled = true;
        from = null;
        channel = null;
        backUrl = null;
        jumpType = 0;
    }

    public static int dpToPx(float dp) {
        return DisplayUtils.dip2px(dp);
    }
}
