/*
 * Extends AppEnvLite with an offline expiry check, a version-change cleanup and aliases for the
 * version name.
 */
package com.bralefen.env;

import android.text.TextUtils;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;

import java.util.Date;

public class AppEnv extends AppEnvLite {
	/**
	 * 30 days of 86400 seconds each.
	 */
	private static final long THIRTY_DAYS_SECONDS = 2592000;
	private static final String TAG2 = "AppEnv";

	private static String savedVersion = "";
	private static String VERSION_KEY = "soft_version";

	public static boolean isExpired(){
		if(isOffline()){
			long currentSeconds = new Date().getTime()/1000;
			// Not expired only in offline mode while now is before offlineTimestamp plus 30 days;
			// for timestamp T, now T+2591999 gives false and now T+2592000 gives true. Online
			// builds always count as expired.
			if((AppEnv.offlineTimestamp+THIRTY_DAYS_SECONDS) > currentSeconds){
				return false;
			}
		}
		return true;
	}
	/**
	 * Stores the current version name and clears cached advertise data
	 * when the app version changed.
	 */
	public static void checkSoftVersion() {
		savedVersion = PreferenceManagerLite.getStringValue(VERSION_KEY);
		// Called for its side effect of filling cachedVersionName, which is then saved before the
		// comparison, so the next call compares against this version.
		getCachedVersionName();
		PreferenceManagerLite.setStringValue(VERSION_KEY, cachedVersionName);
		LivingLog.writeLog(TAG2, "old = " + savedVersion);
		// A longer current name counts as newer even when compareTo says otherwise: "1.10" against
		// "1.9" is caught by the length test, though "1.10".compareTo("1.9") is negative.
		if ((!TextUtils.isEmpty(cachedVersionName)
				&& !TextUtils.isEmpty(savedVersion) && cachedVersionName
				.length() > savedVersion.length())
				|| (cachedVersionName.compareTo(savedVersion) > 0)
				|| TextUtils.isEmpty(savedVersion)) {
			PreferenceCacheManager
					.remove("gift_proom_type");
			PreferenceManagerLite.removeValue("advertise_info_key");
			PreferenceManagerLite.removeValue("image_path");
			FileUtils.delete(GlobalFunctionsLite
					.getNoMediaDir(getAppContext())
					+ "advertise");
		}
	}

	public static String getVersionName() {
		return AppEnvLite.getVersionName();
	}

	public static String getAppVersion() {
		return getVersionName();
	}

	public static String getVersion() {
		return getVersionName();
	}

	// 测试环境下存储键名的后缀, 使测试与正式环境的设置分开保存
	public static String getEnvSuffix() {
		return PreferenceCacheManagerLite.isTestEnvironment() ? "_test" : "";
	}

}
