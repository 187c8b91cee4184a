package com.bralefen.imchat.newVersion;

import com.bralefen.imchat.newVersion.message.SheetMessage;

/**
 * 收到订单通知的事件
 */
public class IMMessageEvent {
    public SheetMessage message;
}
