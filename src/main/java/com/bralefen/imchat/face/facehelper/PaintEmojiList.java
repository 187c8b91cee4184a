package com.bralefen.imchat.face.facehelper;

import java.util.List;

/**
 * 按宽度排好的一行表情文字：各段文字或表情图，以及它们的总宽度
 */
public class PaintEmojiList {
    public List<EmojiText> mList;
    public float allEmojiInfoWidth;
}
