package com.bralefen.imchat.face.facehelper;

import com.bralefen.imchat.face.model.EmojiModel;

/**
 * 长按 gif 表情后拖动预览：手指移到的表情与位置，以及松手
 */
public interface GitTouchListener {
    void onTouchMove(EmojiModel emojiModel, int position, float x, float y, float rawX, float rawY);

    void onTouchEnd();
}
