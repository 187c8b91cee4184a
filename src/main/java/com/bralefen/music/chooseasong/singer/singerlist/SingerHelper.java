/*
 * Gives one shared helper for the singer list with three list routines. Two of them return the
 * list unchanged when it has items and null when it is null or empty. The third marks which rows
 * start a new initial-letter section and records where each section starts, for the index bar.
 */
package com.bralefen.music.chooseasong.singer.singerlist;

import com.bralefen.music.chooseasong.bean.SingerBean;

import java.util.ArrayList;
import java.util.HashMap;

public class SingerHelper {

    public static SingerHelper instance;

    /**
     * Creates the instance under the class lock on the first call and returns the stored one
     * afterwards.
     */
    public static SingerHelper getInstance() {
        if (null == instance) {
            synchronized (SingerHelper.class) {
                instance = new SingerHelper();
            }
        }
        return instance;
    }

    public ArrayList<SingerBean> ensureNonEmpty(ArrayList<SingerBean> items) {
        if (items != null && items.size() != 0) return items;
        return null;
    }

    public ArrayList<SingerBean> ensureNonEmptyCopy(ArrayList<SingerBean> items) {
        if (items != null && items.size() != 0) return items;
        return null;
    }

    /**
     * Walks the list once, comparing each non-null item's initial with the initial of the nearest
     * earlier non-null item; a row is a header when it is the first such item or its initial
     * differs. Example: initials 热, 热, A, A, B give isShowPY true, false, true, false, true and a
     * map of {热=0, A=2, B=4}. A letter that comes back after another letter overwrites its earlier
     * position. Compared initials must be non-null. The map is filled in place, so a caller that
     * passes null never sees the result.
     */
    public ArrayList<SingerBean> markSectionHeaders(ArrayList<SingerBean> items, HashMap<String, Integer> indexPositions) {
        if (items == null || items.size() == 0) return items;
        if (indexPositions == null) {
            indexPositions = new HashMap<>();
        } else {
            indexPositions.clear();
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) continue;
            int prev = i - 1;
            while (prev >= 0 && items.get(prev) == null) prev--;
            if (prev < 0) {
                items.get(i).isShowPY = true;
                String firstChar = items.get(i).initial;
                indexPositions.put(firstChar, i);
            } else {
                String previousChar = items.get(prev).initial;
                String currentChar = items.get(i).initial;
                if (previousChar.equals(currentChar)) {
                    items.get(i).isShowPY = false;
                } else {
                    items.get(i).isShowPY = true;
                    indexPositions.put(currentChar, i);
                }
            }
        }
        return items;
    }
}
