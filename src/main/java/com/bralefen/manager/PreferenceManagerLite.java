/*
 * Keeps every setting in one SharedPreferences file and offers typed getters and setters over it,
 * plus short aliases that forward to them. Ints, longs and floats are written as text and read
 * back by parsing, with a fallback to the native typed read for values kept as native numbers;
 * booleans and strings use the native calls. Every write commits at once. Most getters return
 * their default when the preferences object is null or the key is missing, and the subclasses call
 * these helpers with their own keys.
 */
package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.env.AppEnvLite;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("ALL")
public class PreferenceManagerLite {

    public static final String nobleConfigurationKey = "lashou_nobility_configuration";
    public static final String nobleInvisibleDialogKey = "noble_invisible_dialog_not_show_again";

    /**
     * Above SDK 11 this opens <package>_preferences in private, multi-process mode; older systems
     * take the default shared preferences from the app context. Both branches use the same file
     * name, since the default preferences file is also named after the package plus _preferences.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        } else {
            return android.preference.PreferenceManager.getDefaultSharedPreferences(AppEnvLite.getAppContext());
        }
    }

    /**
     * Parses the stored text: "42" gives 42, a missing key gives defaultV, and "4x" throws
     * NumberFormatException, which leaves defaultV. Any other exception, such as the
     * ClassCastException getString throws for a native int, falls back to getInt, and if that
     * fails too the default is returned.
     */
    public static int getIntValue(String key, int defaultV) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        int rtn = defaultV;
        if (pref == null) {
            return rtn;
        }
        // NOTE: try to recover old data
        try {
            String sValue = pref.getString(key, null);
            if (sValue == null) {
                return rtn;
            }
            rtn = Integer.valueOf(sValue);
        } catch (NumberFormatException e) {

        } catch (Exception e) {
            // try restore from old type
            try {
                rtn = pref.getInt(key, defaultV);
            } catch (Exception e1) {
                rtn = defaultV;
            }
        }
        return rtn;
    }

    /**
     * Same steps as getIntValue with Float: "0.5" gives 0.5f, a bad string gives defaultV, and a
     * native float is read through getFloat.
     */
    public static float getFloatValue(String key, float defaultV) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        float rtn = defaultV;
        if (pref == null) {
            return rtn;
        }
        // NOTE: try to recover old data
        try {
            String sValue = pref.getString(key, null);
            if (sValue == null) {
                return rtn;
            }
            rtn = Float.valueOf(sValue);
        } catch (NumberFormatException e) {
        } catch (Exception e) {
            // try restore from old type
            try {
                rtn = pref.getFloat(key, defaultV);
            } catch (Exception e1) {
                rtn = defaultV;
            }
        }
        return rtn;
    }

    /**
     * Writes the float as text, so 0.8f is kept as "0.8" and getFloatValue parses it back;
     * putFloat is used only if putString throws.
     */
    public static void setFloatValue(String key, float value) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor e = pref.edit();

        try {
            e.putString(key, String.valueOf(value));
        } catch (Exception t) {
            e.putFloat(key, value);
        }
        // commit writes to storage before returning, so a read right after sees the new value.
        e.commit();
    }


    /**
     * Same text-first read as getIntValue: a missing key gives defaultV, a non-numeric string is
     * logged and leaves defaultV, and other exceptions go to getLong.
     */
    public static long getLongValue(String key, long defaultV) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        long rtn = defaultV;
        if (pref == null) {
            return rtn;
        }
        try {
            String sValue = pref.getString(key, null);
            if (sValue == null) {
                return rtn;
            }
            rtn = Long.valueOf(sValue);
        }  catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            rtn = pref.getLong(key, defaultV);
        }

        return rtn;
    }

    /**
     * Longs are kept as text as well, so 3600000 is stored as "3600000".
     */
    public static void setLongValue(String key, long value) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor e = pref.edit();
        try {
            e.putString(key, String.valueOf(value));
        } catch (Exception t) {
            e.putLong(key, value);
        }
        e.commit();
    }

    /**
     * Ints are kept as text so getIntValue can parse them; 3000 is stored as "3000".
     */
    public static void setIntValue(String key, int value) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor e = pref.edit();
        try {
            e.putString(key, String.valueOf(value));
        } catch (Exception t) {
            e.putInt(key, value);
        }
        e.commit();
    }

    /**
     * Booleans are kept as native booleans, not text. Any exception, for example a
     * ClassCastException when the key holds a string, returns defaultV.
     */
    public static boolean getBooleanValue(String key, boolean defaultV) {
        boolean rtn = defaultV;
        try {
            SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
            if (pref == null) {
                return rtn;
            }
            return pref.getBoolean(key, defaultV);
        } catch (Exception e) {

        }

        return rtn;
    }

    public static void setBooleanValue(String key, boolean value) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(key, value);
        e.commit();
    }

    /**
     * Gives "" rather than null for a missing key or a null preferences object.
     */
    public static String getStringValue(String key) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        if (pref == null) {
            return "";
        }
        return pref.getString(key, "");
    }

    /**
     * Unlike getStringValue, this returns null when the key is missing and defaultV is null.
     */
    public static String getStringValueOrDefault(String key, String defaultV) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        if (pref == null) {
            return defaultV;
        }
        return pref.getString(key, defaultV);
    }

    /**
     * On Android, passing null as the value removes the key.
     */
    public static void setStringValue(String key, String value) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor e = pref.edit();
        e.putString(key, value);
        e.commit();
    }

    /**
     * Serialises the list to a JSON array with Gson, so a list of a and b is stored as ["a","b"].
     */
    public static void saveStringList(String key, List<String> list){
        Type type = new TypeToken<List<String>>(){}.getType();
        String jsonArray = new Gson().toJson(list, type);
        SharedPreferences preferences = getPreferences(AppEnvLite.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,jsonArray);
        editor.commit();
    }

    /**
     * Parses the stored JSON back into a list of c. A missing key reads as "", for which Gson
     * returns null, and any parse error is logged and also gives null, so callers must handle a
     * null result.
     */
    public static List<String> loadStringList(String key, Class<String> c
    ) {
        List tList = null;
        try {
            SharedPreferences preferences = getPreferences(AppEnvLite.getAppContext());
            String findone = preferences.getString(key,"");
            tList = new Gson().fromJson(findone, TypeToken.getParameterized(List.class, c).getType());
        }catch (Exception e){
            e.printStackTrace();
        }
        return tList;
    }

    public static void removeValue(String key) {
        SharedPreferences pref = getPreferences(AppEnvLite.getAppContext());
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor e = pref.edit();
        e.remove(key);
        e.commit();
    }

    public static final String firstLaunchKey = "first_launch";
    /**
     * A key never written reads as 0, so any real version code counts as changed until
     * setFirstLaunchVersion stores it. Example: stored 120 while running 121 gives true.
     */
    public static boolean isFirstLaunchVersionChanged(int verSionCode) {
        if (getIntValue(firstLaunchKey, 0) != verSionCode) {
            return true;
        }

        return false;
    }

    public static void setFirstLaunchVersion(int verSionCode) {
        setIntValue(firstLaunchKey, verSionCode);
    }
    public static int getMaxSupportedValue() {
        return 8;
    }
    public static final String myMapOptionKey = "my_map_option";

    // The short names that callers use for the typed values above.

    public static String getString(String key) {
        return getStringValue(key);
    }

    public static String getString(String key, String defaultV) {
        return getStringValueOrDefault(key, defaultV);
    }

    public static void putString(String key, String value) {
        setStringValue(key, value);
    }

    /**
     * String.valueOf turns 5 into "5"; null stays null, which removes the key in setStringValue.
     */
    public static void putString(String key, Object value) {
        setStringValue(key, value == null ? null : String.valueOf(value));
    }

    public static void setString(String key, String value) {
        setStringValue(key, value);
    }

    public static void setString(String key, Object value) {
        putString(key, value);
    }

    public static int getInt(String key, int defaultV) {
        return getIntValue(key, defaultV);
    }

    public static void putInt(String key, int value) {
        setIntValue(key, value);
    }

    public static void setInt(String key, int value) {
        setIntValue(key, value);
    }

    public static long getLong(String key, long defaultV) {
        return getLongValue(key, defaultV);
    }

    public static void putLong(String key, long value) {
        setLongValue(key, value);
    }

    public static void setLong(String key, long value) {
        setLongValue(key, value);
    }

    public static float getFloat(String key, float defaultV) {
        return getFloatValue(key, defaultV);
    }

    public static void putFloat(String key, float value) {
        setFloatValue(key, value);
    }

    public static void setFloat(String key, float value) {
        setFloatValue(key, value);
    }

    /**
     * Reads false for a key never written.
     */
    public static boolean getBoolean(String key) {
        return getBooleanValue(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultV) {
        return getBooleanValue(key, defaultV);
    }

    public static void putBoolean(String key, boolean value) {
        setBooleanValue(key, value);
    }

    public static void setBoolean(String key, boolean value) {
        setBooleanValue(key, value);
    }

    public static void remove(String key) {
        removeValue(key);
    }

    public static void putList(String key, List<String> list) {
        saveStringList(key, list);
    }

    public static List<String> getList(String key, Class<String> c) {
        return loadStringList(key, c);
    }

    /** The version code that version-bound data was last kept for. */
    public static final String savedVersionCodeKey = "saved_version_code";

    /**
     * Same pattern as the first-launch check under its own key, so the two can be recorded at
     * different times; a stored 0 makes any real version code read as upgraded.
     */
    public static boolean isVersionUpgraded(int versionCode) {
        return getIntValue(savedVersionCodeKey, 0) != versionCode;
    }

    public static void saveVersionCode(int versionCode) {
        setIntValue(savedVersionCodeKey, versionCode);
    }

}
