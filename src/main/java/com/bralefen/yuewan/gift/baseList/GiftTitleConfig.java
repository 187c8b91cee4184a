/*
 * Plain holder for a title's id, dot count and selection, size, and start and end positions, with
 * no behaviour.
 */
package com.bralefen.yuewan.gift.baseList;

public class GiftTitleConfig {
    public String title;
    public String titleId;
    public int dotCount;
    public int dotSelect;
    public int realSize;
    public int startPosition;
    public int endPosition;
    public int startContentPage;
}
