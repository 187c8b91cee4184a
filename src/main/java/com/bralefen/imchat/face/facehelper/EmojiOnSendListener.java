/*
 * Callbacks for sending a GIF, adding an emoji or deleting an emoji, each passed the EmojiModel
 * involved.
 */
package com.bralefen.imchat.face.facehelper;

import com.bralefen.imchat.face.model.EmojiModel;

/**
 * 发送表情的回调
 *
 */
public interface EmojiOnSendListener {
    void sendGif(EmojiModel emojiModel);
    void addEmoji(EmojiModel emojiModel);
    void deleteEmoji(EmojiModel emojiModel);
}
