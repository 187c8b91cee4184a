package com.bralefen.imchat.newVersion.message;

/**
 * 文字消息
 */
public class TextMessage extends XMessage {
    public String text;

    public TextMessage() {
        classType = 0;
    }
}
