package com.bralefen.imchat.face.model;

/**
 * 一类表情在面板中的位置：标签页图标，以及它占据的页码范围
 */
public class EmojiAttributeModel {
    public int type;
    public int gifType;
    public int iconResId;
    public int pageCount;
    public int startPageIndex;
    public int endPageIndex;
}
