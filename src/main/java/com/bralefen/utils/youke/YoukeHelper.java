package com.bralefen.utils.youke;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.Utils;

/**
 * The guest (youke): one who uses the app without signing in. Its id is made once from the
 * device's id and kept in the preferences, and in memory, so that clearing a signed-out user's
 * preferences can put it back.
 */
public class YoukeHelper {

	private static final String KEY_YOUKE_INFO = "youke_info";
	private static final String GUEST_PREFIX = "youke_";

	private static String sYoukeInfo;

	public static synchronized String getYoukeInfo() {
		if (TextUtils.isEmpty(sYoukeInfo)) {
			sYoukeInfo = PreferenceManagerLite.getStringValue(KEY_YOUKE_INFO);
		}
		if (TextUtils.isEmpty(sYoukeInfo)) {
			setYoukeInfo(GUEST_PREFIX + Utils.getDeviceId());
		}
		return sYoukeInfo;
	}

	public static synchronized void setYoukeInfo(String youkeInfo) {
		sYoukeInfo = youkeInfo;
		PreferenceManagerLite.setStringValue(KEY_YOUKE_INFO, youkeInfo);
	}

	public static String getYoukeId() {
		return getYoukeInfo();
	}

	public static String getGuestId() {
		return getYoukeInfo();
	}

	public static String getGuestUid() {
		return getYoukeInfo();
	}

	public static String getGuestUserId() {
		return getYoukeInfo();
	}
}
