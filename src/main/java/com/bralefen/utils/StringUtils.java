package com.bralefen.utils;

import android.text.TextUtils;

import com.bralefen.h5.H5UrlConstants;
import com.bralefen.network.HttpConstant;

/**
 * The app's strings: a string resource, formatted with its arguments.
 */
public class StringUtils extends StringUtilsLite {

    public static String getFormattedString(int id, Object... args) {
        return getAppString(id, args);
    }

    /** The app's H5 pages of the me page: help (by topic), fans contribution list, beautiful numbers and noble privileges. */
    public static String getHelpUrl(int type) {
        return H5UrlConstants.HELP_URL + "?type=" + type;
    }

    public static String getContributionUrl(boolean live) {
        return "https://h.liveapp.example/static/html/contribution/index.html?live=" + (live ? 1 : 0);
    }

    public static String getBeautifulNumberUrl() {
        return "https://h.liveapp.example/static/html/beautifulNumber/index.html";
    }

    public static String getNobleUrl() {
        return H5UrlConstants.PATRICIAN_URL;
    }

    /** "" for an empty value or the default text (what an unset field holds), else the value. */
    public static String emptyIfDefault(String str) {
        return TextUtils.equals(str, getDefaultText()) ? "" : nullToEmpty(str);
    }

    /** The customer service page; type names the topic, 0 the general one. */
    public static String buildServiceUrl(int type) {
        return H5UrlConstants.HTTPS_PREFIX + HttpConstant.h5Host + "/kefu?type=" + type;
    }

    /** Characters in str, 0 for null, as the input length filters count them. */
    public static int getTextLength(String str) {
        return str == null ? 0 : str.length();
    }

	/**
	 * The digits a text starts with, "" when it starts with none: "100 coins" gives "100".
	 */
	public static String getLeadingNumber(String src) {
		if (TextUtils.isEmpty(src)) {
			return "";
		}
		int end = 0;
		while (end < src.length() && src.charAt(end) >= '0' && src.charAt(end) <= '9') {
			end++;
		}
		return src.substring(0, end);
	}
}
