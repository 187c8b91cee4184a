/*
 * Persists a TencentQQToken's openid, access token and expiry in one SharedPreferences file, reads
 * them back, and wipes them. Writes use commit, so they finish before the method returns, and a
 * null context makes each call a no-op.
 */
package com.rallavel.lib.asocial.qq;

import android.content.Context;
import android.content.SharedPreferences;

public class QQTokenKeeper {

    private static final String PREFS_NAME = "tencent_qq_token";

    private static final String KEY_OPENID = "openid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";

	public static void saveToken(Context context, TencentQQToken token) {
		if (context == null || token == null) {
			return;
		}

		SharedPreferences.Editor sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND).edit();
        sp.putString(KEY_OPENID, token.getOpenId());
        sp.putString(KEY_ACCESS_TOKEN, token.getAccessToken());
        sp.putLong(KEY_EXPIRES_IN, token.getExpiresIn());
		sp.commit();
	}

	public static TencentQQToken readToken(Context context) {
		if (context == null) {
			return null;
		}

        // A token is returned even when nothing was saved, holding empty strings and expiry 0.
        TencentQQToken token = new TencentQQToken();

		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        token.setOpenId(pref.getString(KEY_OPENID, ""));
        token.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresIn(pref.getLong(KEY_EXPIRES_IN, 0));

		return token;
	}

	public static void clearToken(Context context) {
		if (context == null) {
			return;
		}

        SharedPreferences.Editor sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND).edit();
		sp.clear();
		sp.commit();
	}

	/**
	 * expiresIn is an absolute epoch-millisecond deadline, as set by
	 * TencentQQToken.setExpiresInSeconds; a token that was never saved reads back 0 and so always
	 * counts as expired.
	 */
	public static boolean isExpired(long expiresIn) {
		return System.currentTimeMillis() >= expiresIn;
	}
}
