package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;
import com.bralefen.user.UserUtilsLite;

/**
 * Settings and cached values kept apart from the user's preferences, in their own file: the
 * test-environment and debug switches, one-time flags and cached server data.
 */
public class PreferenceCacheManagerLite {

    private static final String FILE_NAME = "cache_preferences";

    /** Set to 1 to make the app use the test hosts (read once, when HttpConstant loads). */
    public static final String KEY_TEST_ENVIRONMENT = "key_test_environment";
    private static final String KEY_BIND_MOBILE_FORCED_STATE = "key_bind_mobile_forced_state";
    private static final String KEY_BOUND_ACCOUNT_UID = "key_bound_account_uid";

    protected static SharedPreferences getPreferences() {
        Context context = AppEnvLite.getAppContext();
        return context == null ? null : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Whether the stored setting points the app at the test environment. */
    public static boolean isTestEnvironment() {
        return getInt(KEY_TEST_ENVIRONMENT, 0) == 1;
    }

    public static boolean isTestMode() {
        return isTestEnvironment();
    }

    public static boolean isDebug() {
        return isTestEnvironment();
    }

    public static boolean getDebugFlag() {
        return isTestEnvironment();
    }

    public static boolean isNotificationSettingShown() {
        return getInt("key_notification_setting_show", 0) == 1;
    }

    public static boolean isPermissionSettingShown() {
        return getInt("key_permission_setting_show", 0) == 1;
    }

    public static void clearBindMobileForcedState() {
        remove(KEY_BIND_MOBILE_FORCED_STATE);
    }

    /** Remembers the account that has just bound a mobile number. */
    public static void onMobileBound() {
        putString(KEY_BOUND_ACCOUNT_UID, UserUtilsLite.getUid());
    }

    public static String getBoundAccountUid() {
        return getString(KEY_BOUND_ACCOUNT_UID);
    }

    public static void clearBoundAccountUid() {
        remove(KEY_BOUND_ACCOUNT_UID);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences pref = getPreferences();
        return pref == null ? defaultValue : pref.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            pref.edit().putString(key, value).apply();
        }
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences pref = getPreferences();
        return pref == null ? defaultValue : pref.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            pref.edit().putInt(key, value).apply();
        }
    }

    public static void setInt(String key, int value) {
        putInt(key, value);
    }

    public static void setIntValue(String key, int value) {
        putInt(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences pref = getPreferences();
        return pref == null ? defaultValue : pref.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            pref.edit().putLong(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences pref = getPreferences();
        return pref == null ? defaultValue : pref.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            pref.edit().putBoolean(key, value).apply();
        }
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void remove(String key) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            pref.edit().remove(key).apply();
        }
    }
}
