package com.bralefen.manager;

/**
 * The cache preferences with the debug switches of the log screen and the cached server data
 * (gift lists and the like) stored under their own keys.
 */
public class PreferenceCacheManager extends PreferenceCacheManagerLite {

    private static final String KEY_DEBUG_SWITCH = "key_watches_debug_switch_506";
    private static final String KEY_RTC_LOG_DEBUG_SWITCH = "key_watches_rtc_log_debug_switch_506";
    private static final String KEY_CHECKIN_RED_DOT = "key_checkin_red_dot";

    public static boolean isDebugSwitchOn() {
        return getInt(KEY_DEBUG_SWITCH, 0) == 1;
    }

    public static boolean isRtcLogDebugSwitchOn() {
        return getInt(KEY_RTC_LOG_DEBUG_SWITCH, 0) == 1;
    }

    public static boolean isRtcLogEnabled() {
        return isRtcLogDebugSwitchOn();
    }

    public static boolean isLogFileEnabled() {
        return isRtcLogDebugSwitchOn();
    }

    public static void setCheckinRedDot(boolean show) {
        putBoolean(KEY_CHECKIN_RED_DOT, show);
    }

    public static String getCacheValue(String key) {
        return getString(key, null);
    }

    public static void setCacheValue(String key, String value) {
        putString(key, value);
    }

    public static void removeCacheValue(String key) {
        remove(key);
    }

    public static void removeKey(String key) {
        remove(key);
    }
}
