package com.bralefen.imchat.face.model;

import java.util.List;

/**
 * 表情面板的一页；firstLevel 与 lastLevel 为本页首尾表情的解锁等级
 */
public class EmojiPageModel {
    public List<EmojiModel> emojis;
    public int type;
    public int gifType;
    public int firstLevel;
    public int lastLevel;
}
