package com.bralefen.imchat.face.model;

/**
 * 一个表情：code 为文字里的标签（如 [微笑]），imageName 与 imageResId 为它的图片；
 * gif 表情另有头像图，level 为解锁所需的等级
 */
public class EmojiModel {
    public String code;
    public String imageName;
    public int imageResId;
    public String headName;
    public int headResId;
    /**
     * 0 普通表情，1 gif 表情
     */
    public int type;
    public int gifType;
    public int pageSize;
    public int level;
}
