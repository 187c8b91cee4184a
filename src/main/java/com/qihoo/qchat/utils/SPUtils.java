/*
 * Wraps Android SharedPreferences with one private preference file per user. The file name is
 * "com.qihoo.qchat_sdk_" plus the given user id. If no id is given, the current agent user is
 * used, and if that is empty too, GlobalConfig.DEFAULT_USER_ID. Every getter returns the default
 * and every setter returns false when the context is null. Setters write with commit, so they
 * block and return whether the write succeeded.
 */
package com.qihoo.qchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;

/** 
* @类名称 SPUtils 
* @类描述 SharedPreference的帮助类
*  
*/
public class SPUtils {

	/**
	 * The user id is resolved on every call, so values saved before and after the signed-in user
	 * changes land in different files.
	 */
	private static String getSharedPreferencesName(String userId){
		if(TextUtils.isEmpty(userId)){
			userId = QChatAgent.getInstance().getUserId();
		}
		return "com.qihoo.qchat_sdk_" + (TextUtils.isEmpty(userId)?GlobalConfig.DEFAULT_USER_ID:userId);
	}

	private static final SharedPreferences getSharedPreference(Context context) {
		return getSharedPreference(context,null);
	}

	private static final SharedPreferences getSharedPreference(Context context,String userId) {
		return context.getSharedPreferences(
				getSharedPreferencesName(userId), Context.MODE_PRIVATE);
	}

	public static String getString(Context context,String userId,final String name,String defaultValue){
		if(context == null){
			return defaultValue;
		}
		return getSharedPreference(context,userId).getString(name,defaultValue);
	}

	public static String getString(Context context,final String name,String defaultValue){
		if(context == null){
			return defaultValue;
		}
		return getString(context,null,name,defaultValue);
	}
	
	public static boolean setString(Context context,String userId,final String name,String value){
		if(context == null){
			return false;
		}
		// A null value is stored as "", so reading it back gives "" rather than the caller's
		// default.
		if(value == null){
			value = "";
		}
		SharedPreferences.Editor edit = getSharedPreference(context,userId).edit();
		edit.putString(name, value);
		return edit.commit();
	}

	public static boolean setString(Context context,final String name,String value){
		if(context == null){
			return false;
		}
		return setString(context,null,name,value);
	}
	

	/**
	 * getInt and setInt take no user id and always use the current user's file.
	 */
	public static int getInt(Context context,final String name,int defaultValue) {
		if(context == null){
			return defaultValue;
		}
		return getSharedPreference(context).getInt(name, defaultValue);
	}

	public static boolean setInt(Context context,final String name,int value) {
		if(context == null){
			return false;
		}
		SharedPreferences.Editor edit = getSharedPreference(context).edit();
		edit.putInt(name, value);
		return edit.commit();
	}

	public static long getLong(Context context,String userId,final String name,long defaultValue) {
		if(context == null){
			return defaultValue;
		}
		return getSharedPreference(context,userId).getLong(name, defaultValue);
	}

	public static boolean setLong(Context context,String userId,final String name,long value) {
		if(context == null){
			return false;
		}
		SharedPreferences.Editor edit = getSharedPreference(context,userId).edit();
		edit.putLong(name, value);
		return edit.commit();
	}

}
