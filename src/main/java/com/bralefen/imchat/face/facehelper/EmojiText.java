/*
 * One laid-out segment: its text, its measured width, and a bitmap when it is drawn as an emoji;
 * length is kept equal to text.length().
 */
package com.bralefen.imchat.face.facehelper;

import android.graphics.Bitmap;

/**
 * EmojiText
 * <p/>
 * 功能描述：自定义表情 文本缓存
 */
public class EmojiText {
    public int length;              //长度
    public Bitmap bitmap;           //缓存bitmap
    public float width;

    public String text;             //保存文本

    public EmojiText(String text) {
        this.text = text;
        this.length = text.length();
    }

    public void setText(String text) {
        this.text = text;
        this.length = text.length();
    }
}
