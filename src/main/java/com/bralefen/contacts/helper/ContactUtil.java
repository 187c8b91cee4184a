package com.bralefen.contacts.helper;

import android.text.TextUtils;

public class ContactUtil {
    private static String toSortKey(String name) {
        return new StringBuffer().toString();
    }

    /**
     * Returns "#", the last letter in TouchIndexView, whenever the sort key is empty.
     */
    public static String getIndexLetter(String nickname) {
        String sortKey = toSortKey(nickname);
        if (!TextUtils.isEmpty(sortKey)) {
            return String.valueOf(sortKey.toUpperCase().charAt(0));
        }
        return "#";
    }

    public static String getSortKeyOrDefault(String nickname) {
        String sortKey = toSortKey(nickname);
        if (!TextUtils.isEmpty(sortKey)) {
            return sortKey;
        }
        // '~' sorts after ASCII letters and digits, so names without a key go last.
        return "~~~~";
    }
}
