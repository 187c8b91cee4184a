/*
 * Plain holder for one gift page's title, dot, index and selection fields, with a toString that
 * prints the index and selection.
 */
package com.bralefen.yuewan.gift.baseList;

import java.util.List;

public class GiftPageData {
    public String title;
    public int titleIndex;
    public int dotIndex;
    public int dotCount;
    /**
     * GiftNormalPageAdapter uses this value as the key for the page's holder.
     */
    public int pageIndex;
    public List<GiftListData> datas;
    /**
     * Starts at -1.
     */
    public int selectIndex = -1;
    public boolean selectNotify = false;
    public boolean refreshData;

    @Override
    public String toString() {
        return String.format("GiftPageData: pageIndex: %d, selectIndex: %d, selcectNotify: %b", pageIndex, selectIndex, selectNotify);
    }
}
