package com.bralefen.imchat.face.facehelper;

import android.text.SpannableString;

/**
 * 替换了表情图片的文字；emojiStartEndInfo 为 {替换的标签数, 这些标签占的字符数}
 */
public class EmojiSpan {
    public SpannableString span;
    public int[] emojiStartEndInfo;
}
