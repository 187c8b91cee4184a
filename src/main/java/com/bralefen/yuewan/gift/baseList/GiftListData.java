/*
 * Plain mutable record of one gift cell's data and index counters.
 */
package com.bralefen.yuewan.gift.baseList;

public class GiftListData {
    public Object data;
    public int dotPageCount;
    public int dotPageIndex;
    public int currentTotalIndex;
    public int titlePageIndex;
}
