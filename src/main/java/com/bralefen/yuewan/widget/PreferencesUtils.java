/*
 * Reads and writes typed values and Base64-encoded byte arrays in one private SharedPreferences
 * file of the application context. Every call looks the file up again by PREFERENCE_NAME. Every
 * typed write and remove uses commit, which blocks until the change is written and returns whether
 * it succeeded. The one-argument getters fall back to fixed defaults: an empty string, -1, 0, 0f
 * or false.
 */
package com.bralefen.yuewan.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.bralefen.base.BaseApplication;

public class PreferencesUtils {

    /**
     * Public and not final, so reassigning it sends all later reads and writes, beans included, to
     * a different preferences file.
     */
    public static String PREFERENCE_NAME = "XMQ_ALLPREFERENCE";

    public static boolean putString(String key, String value){
        SharedPreferences sp = BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Absent keys yield an empty string, so callers can't tell absence from a stored empty value.
     */
    public static String getString(String key){
        return getString(key, "");
    }

    public static String getString(String key, String defValue){
        return BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static boolean putInt(String key, int value){
        SharedPreferences sp = BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    /**
     * -1 marks a missing key, so a stored -1 looks the same as no value.
     */
    public static int getInt(String key){
        return getInt(key, -1);
    }

    public static int getInt(String key, int defValue){
        return BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static boolean putLong(String key, long value){
        SharedPreferences sp = BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    public static long getLong(String key){
        return getLong(key, 0);
    }

    public static long getLong(String key, long defValue){
        return BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static boolean putFloat(String key, float value){
        SharedPreferences sp = BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putFloat(key, value);
        return edit.commit();
    }

    public static float getFloat(String key){
        return getFloat(key, 0);
    }

    public static float getFloat(String key, float defValue){
        return BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getFloat(key, defValue);
    }

    public static boolean putBoolean(String key, boolean value){
        SharedPreferences sp = BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    public static boolean getBoolean(String key){
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue){
        return BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static boolean remove(String key){
        SharedPreferences sp = BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Erases every key in this file, bean entries included, and returns commit's result.
     */
    public static boolean clear(){
        SharedPreferences sp = BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        return editor.commit();
    }
    private static SharedPreferences getSharedPreferences() {
        return BaseApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the bytes as a Base64 string under name; the commit result is dropped and any
     * exception is only printed, so callers get no signal of failure.
     */
    public static void putBean(String name, byte[] data) {
        try {
            String encode = new String(Base64.encode(data, Base64.DEFAULT));
            getSharedPreferences().edit().putString(name, encode).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when name has no entry and when decoding throws, so null alone doesn't say
     * which happened; otherwise the text written by putBean is decoded back to bytes.
     */
    public static byte[] getBean(String name) {
        try {
            String value = getSharedPreferences().getString(name, "");
            // A missing key reads as the empty default, which is treated as no bean.
            if (value.equals("")) {
                return null;
            } else {
                byte[] base64Bytes = Base64.decode(value.getBytes(), Base64.NO_PADDING);
                return base64Bytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
