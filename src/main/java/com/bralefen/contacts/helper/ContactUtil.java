/*
 * Derives contact sort keys and index letters from a nickname's pinyin: getIndexLetter upper-cases
 * the first character or falls back to "#", and getSortKeyOrDefault falls back to "~~~~" for an
 * empty result.
 */
package com.bralefen.contacts.helper;

import android.text.TextUtils;

import com.qihoo.qchatkit.utils.PingYinUtil;

public class ContactUtil {
    private static String toSortKey(String name) {
        return getPinyin(name);
    }

    /**
     * The name in lowercase pinyin, other characters kept; "" for an empty name.
     */
    public static String getPinyin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return PingYinUtil.getPingYin(name);
    }

    public static String getIndexLetter(String nickname) {
        String sortKey = toSortKey(nickname);
        if (!TextUtils.isEmpty(sortKey)) {
            return String.valueOf(sortKey.toUpperCase().charAt(0));
        }
        return "#";
    }

    /**
     * '~' has a higher code than any ASCII letter, so under plain string ordering these keys come
     * after keys made of ASCII letters.
     */
    public static String getSortKeyOrDefault(String nickname) {
        String sortKey = toSortKey(nickname);
        if (!TextUtils.isEmpty(sortKey)) {
            return sortKey;
        }
        return "~~~~";
    }
}
