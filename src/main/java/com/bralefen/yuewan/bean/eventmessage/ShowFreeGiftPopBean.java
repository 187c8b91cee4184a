/*
 * Plain event payload holding one public, mutable int field.
 */
package com.bralefen.yuewan.bean.eventmessage;

public class ShowFreeGiftPopBean {
    /**
     * 现在等级的免费礼物次数
     */
    public int min;
}
