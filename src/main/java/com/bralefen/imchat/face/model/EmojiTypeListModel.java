package com.bralefen.imchat.face.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一类表情的全部页；pageSize 为每页的表情数
 */
public class EmojiTypeListModel {
    public List<EmojiPageModel> pages = new ArrayList<EmojiPageModel>();
    public int type;
    public int emojiType;
    public int gifType;
    public int pageSize;
}
