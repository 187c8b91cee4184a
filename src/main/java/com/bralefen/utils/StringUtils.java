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

    /**
     * Length in English-letter units, as the content length filters cap it: an ASCII character
     * counts 1, any other character (a Chinese one, an emoji) 2; 0 for null.
     */
    public static int getCharLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); ) {
            int codePoint = str.codePointAt(i);
            length += codePoint < 0x80 ? 1 : 2;
            i += Character.charCount(codePoint);
        }
        return length;
    }

    /** The text without its #topic# tags, e.g. "Hi #music# there" gives "Hi  there". */
    public static String stripHashtags(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("#[^#]+#", "");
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
    /**
     * A title as a share shows it: on one line (line breaks become spaces), without the blanks
     * around it; null stays null.
     */
    public static String formatTitle(String title) {
        if (title == null) {
            return null;
        }
        return title.replaceAll("[\\r\\n]+", " ").trim();
    }

    /** The customer service page; type names the topic, 0 the general one. */
    public static String buildServiceUrl(int type) {
        return H5UrlConstants.HTTPS_PREFIX + HttpConstant.h5Host + "/kefu?type=" + type;
    }

    /** Characters in str, 0 for null, as the input length filters count them. */
    public static int getTextLength(String str) {
        return str == null ? 0 : str.length();
    }

    /** The game assistant page that the game-live download prompt opens. */
    public static String getGameAssistantUrl() {
        return "https://h.live.example/static/game/assistant.html";
    }
}
