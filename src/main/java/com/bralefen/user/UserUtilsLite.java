/*
 * Reads and writes the signed-in user's profile, login token and display options in
 * PreferenceManagerLite, using the string constants below as keys. The setters for uid, token and
 * token signature ignore empty input, so they can overwrite a stored value but never clear it.
 * Several getters check the mystery flag first and return fixed placeholders instead of stored
 * data, and some fall back to a second key when the first is empty. The cached user key lives only
 * in a static field and is not written to preferences.
 */
package com.bralefen.user;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.youke.YoukeHelper;

public class UserUtilsLite {
	
	/**
	 * Preference key names. The getters below read several of them directly, for example avatar,
	 * nickname, level and verified.
	 */
	public static final String avatarMedium = "avatar_m";
	
	public static final String avatarSmall = "avatar_1";  
	
	/**
	 * 头像url
	 */
	public static final String avatar = "avatar";
	
	public static final String signature = "signature"; 
	
	public static final String gender = "gender"; 
	
	public static final String astro = "astro"; 
	
	public static final String location = "location";  
	
	public static final String level = "level";

	/**
	 * 土豪勋章
	 */
	public static final String tuhaoMedal = "tuhao_medal";

	public static final String exp = "exp";

	public static final String isNew = "isnew";

	public static final String isNew2 = "isnew2";

	public static final String showUserNew2H5 = "show_user_new2_h5";

	public static final String userNew2H5Url = "user_new2_h5_url";

	/**
	 * 是否新手
	 */
	public static final String newbie = "newbie";

	/**
	 * 是否认证
	 */
	public static final String verified = "verified";

	/**
	 * 认证的类型
	 */
	public static final String verifiedType = "verifiedtype";

	/**
	 * 认证者的认证内容
	 */
	public static final String credentials = "credentials";

	/**
	 * 认证人是否隐藏真名
	 */
	public static final String hideRealname = "hide_realname";

	/**
	 * 认证人是否隐藏认证信息
	 */
	public static final String hideCredentials = "hide_credentials";

	public static final String birthday = "birthday";

	public static final String official = "official";

	public static final String userSign = "usign";
	
	public static final String timezone = "timezone";

	public static final String optionLivePush = "option_live_push";
	
	public static final String uid = "uid";

	public static final String token = "token";
	
	public static final String nickname = "nickname";
	
	public static final String realname = "realname";
	
	public static final String tokenSignature = "token_signature";

    public static final String displayUid = "display_uid";

	public static final String keyPrivacyProtocolConfirmRequest = "key_privacy_protocol_confirm_request";

    // 隐藏房间权限
	public static final String optionHiddenRoomAccess = "option_hidden_room_access";

	// 隐藏打脸权限
	public static final String optionHiddenGiftRank = "option_hidden_gift_rank";

	// 隐藏关注
	public static final String optionHiddenFollowings = "option_hidden_followings";

	// 神秘人模式
	public static final String optionMysteryMan = "option_mystery_man";
	
	/**
	 * Held in memory only: it starts empty and is empty again whenever the process restarts.
	 */
	private static String cachedUserKey = "";
	
	/**
	 * The parameter shadows the uid constant, so the key must be written as UserUtilsLite.uid. A
	 * null or empty id is ignored, which leaves any earlier uid in place.
	 */
	public static void setUid(String uid) {
		if (!TextUtils.isEmpty(uid)) {
			PreferenceManagerLite.putString(UserUtilsLite.uid, uid);
		}
	}
	
	public static String getUid() {
		return PreferenceManagerLite.getString(UserUtilsLite.uid);
	}

	public static String getUserId() {
		return getUid();
	}

    public static String getDisplayUid() {
        return PreferenceManagerLite.getString(UserUtilsLite.displayUid);
    }

	/**
	 * As with setUid, the parameter hides the token constant, and an empty token never replaces or
	 * clears the stored one.
	 */
	public static void setToken(String token) {
		if (!TextUtils.isEmpty(token)) {
			PreferenceManagerLite.putString(UserUtilsLite.token, token);
		}
	}

	public static String getToken() {
		return PreferenceManagerLite.getString(token);
	}
	
	/**
	 * Login state means only that a non-empty token is stored; isLogin and isLoggedIn return this
	 * same value.
	 */
	public static boolean hasToken() {
		return !TextUtils.isEmpty(getToken());
	}

	public static boolean isLogin() {
		return hasToken();
	}

	public static boolean isLoggedIn() {
		return hasToken();
	}
	
	/**
	 * Reads the stored nickname directly, so unlike getNickname it ignores mystery mode.
	 */
	public static String getRealNameOrNickname() {
		String realName = PreferenceManagerLite.getString(realname);
		if (TextUtils.isEmpty(realName)) {
			return PreferenceManagerLite.getString(nickname);
		}
		return realName;
	}

	public static void setTokenSignature(String token) {
		if (!TextUtils.isEmpty(token)) {
			PreferenceManagerLite.putString(tokenSignature, token);
		}
	}
	
	public static String getTokenSignature() {
		return PreferenceManagerLite.getString(tokenSignature);
	}
	
	/**
	 * In mystery mode each avatar getter returns the fixed placeholder URL instead of the stored
	 * one.
	 */
	public static String getAvatar() {
		if(isMysteryMan()) {
			return "http://mystery";
		}
		return PreferenceManagerLite.getString(UserUtilsLite.avatar);
	}

	public static String getAvatarMedium() {
		if(isMysteryMan()) {
			return "http://mystery";
		}
		// An empty medium avatar falls back to the full avatar; the small avatar has no such
		// fallback.
		if (TextUtils.isEmpty(PreferenceManagerLite.getString(UserUtilsLite.avatarMedium))) {
			return getAvatar();
		}
		return PreferenceManagerLite.getString(UserUtilsLite.avatarMedium);
	}

	public static String getAvatarSmall() {
		if(isMysteryMan()) {
			return "http://mystery";
		}
		return PreferenceManagerLite.getString(UserUtilsLite.avatarSmall);
	}
	
	/**
	 * Mystery mode hides the stored nickname behind a fixed placeholder name.
	 */
	public static String getNickname() {
		if(isMysteryMan()) {
			return "神秘人";
		}else{
			return PreferenceManagerLite.getString(UserUtilsLite.nickname);
		}
	}

	public static String getUserName() {
		return getNickname();
	}

	public static String getSignature() {
		return PreferenceManagerLite.getString(UserUtilsLite.signature);
	}	

	public static String getAstro() {
		return PreferenceManagerLite.getString(UserUtilsLite.astro);
	}
	
	public static String getGender() {
		return PreferenceManagerLite.getString(UserUtilsLite.gender);
	}
	
	public static String getLocation() {
		return PreferenceManagerLite.getString(UserUtilsLite.location);
	}
	
	public static long getExp() {
		return PreferenceManagerLite.getLong(UserUtilsLite.exp, 0l);
	}

	/**
	 * Stored under the literal key "isMystery", not under optionMysteryMan, so reading that
	 * constant's key does not see this flag.
	 */
	public static void setMysteryMan(boolean isMystery) {
		PreferenceManagerLite.putBoolean("isMystery", isMystery);
	}
	public static boolean isMysteryMan() {
		return PreferenceManagerLite.getBoolean("isMystery", false);
	}

	/**
	 * Mystery mode reports level 999; otherwise a missing level reads as 0.
	 */
	public static int getLevel() {
		if(isMysteryMan()) {
			return 999;
		}
		return PreferenceManagerLite.getInt(UserUtilsLite.level, 0);
	}

	public static boolean isNewbie() {
		return PreferenceManagerLite.getBoolean(newbie, false);
	}

	public static boolean isVerified() {
		return PreferenceManagerLite.getBoolean(verified, false);
	}

	public static int getVerifiedType() {
		return PreferenceManagerLite.getInt(verifiedType, 0);
	}

	/**
	 * Empty credentials fall back to the signature text.
	 */
	public static String getCredentials() {
		String credent = PreferenceManagerLite.getString(credentials);
		if (TextUtils.isEmpty(credent)) {
			return PreferenceManagerLite.getString(signature);
		}
		return credent;
	}

	public static boolean isOfficial() {
		return PreferenceManagerLite.getBoolean(official, false);
	}

	public static void setLivePushEnabled(boolean enabled) {
		PreferenceManagerLite.putBoolean(optionLivePush, enabled);
	}

	/**
	 * Defaults to true, unlike the other boolean flags here, so push stays on until it is set to
	 * false.
	 */
	public static boolean isLivePushEnabled() {
		return PreferenceManagerLite.getBoolean(optionLivePush, true);
	}

	public static String getYoukeId() {
		return YoukeHelper.getYoukeId();
	}

	public static void setCachedUserKey(String key) {
		UserUtilsLite.cachedUserKey = key;
	}
	
	public static String getCachedUserKey() {
		return UserUtilsLite.cachedUserKey;
	}

	/** The user's role icon in the current room (sent with join/refresh messages). */
	public static void setRoleIcon(String roleIcon) {
		// There is no empty check here, unlike setUid and setToken, so any value passed, empty
		// included, overwrites the stored icon.
		PreferenceManagerLite.putString("role_icon", roleIcon);
	}

	/** The user's level, as getLevel() gives it (14 files read it under this name). */
	public static int getUserLevel() {
		return getLevel();
	}

}
