/*
 * Orders group members by full nickname pinyin. Null members come first, then members with empty
 * full pinyin, then the rest in string order, except that a nickname pinyin starting with '#'
 * sorts after one that does not.
 */
package com.qihoo.qchatkit.view;

import android.text.TextUtils;

import com.qihoo.qchat.model.QHGroupMember;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        QHGroupMember p1 = (QHGroupMember) o1;
        QHGroupMember p2 = (QHGroupMember) o2;

        if (p1 == null) {
            return p2 == null ? 0 : -1;
        }

        if (p2 == null) {
            return 1;
        }

        if (TextUtils.isEmpty(p1.getNicknamePYFull())) {
            return TextUtils.isEmpty(p2.getNicknamePYFull()) ? 0 : -1;
        }
        if (TextUtils.isEmpty(p2.getNicknamePYFull())) {
            return 1;
        }

        char c1 = p1.getNicknamePY().charAt(0);
        char c2 = p2.getNicknamePY().charAt(0);

        //        前面为# 放在后面
        if (c1 == '#' && c2 != '#') {
            return 1;
        }

//        后面为# 放在前面
        if (c1 != '#' && c2 == '#') {
            return -1;
        }

        // Two '#' names, or two non-'#' names, fall through to comparing the full pinyin strings.
        return p1.getNicknamePYFull().compareTo(p2.getNicknamePYFull());

    }
}
