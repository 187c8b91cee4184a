package com.bralefen.imchat.newVersion.baseUtil;

import com.bralefen.imchat.newVersion.message.ImageMessage;
import com.bralefen.imchat.newVersion.message.TextMessage;
import com.bralefen.imchat.newVersion.message.XMessage;

/**
 * 为要发给某个会话的消息填好公共字段
 */
public class MessageObtain {
    private final String targetId;

    private MessageObtain(String targetId) {
        this.targetId = targetId;
    }

    /**
     * @param conversationType 会话种类，1 为私信；消息本身不区分
     */
    public static MessageObtain obtain(String targetId, int conversationType) {
        return new MessageObtain(targetId);
    }

    public TextMessage createTextMessage(String text) {
        TextMessage message = new TextMessage();
        fill(message);
        message.text = text;
        return message;
    }

    public ImageMessage createImageMessage(String path, int width, int height) {
        ImageMessage message = new ImageMessage();
        fill(message);
        message.url = path;
        message.width = width;
        message.height = height;
        return message;
    }

    private void fill(XMessage message) {
        message.targetUid = targetId;
        message.isSelf = true;
        message.isSend = true;
        message.sendStatus = 0;
        message.time = System.currentTimeMillis();
    }
}
