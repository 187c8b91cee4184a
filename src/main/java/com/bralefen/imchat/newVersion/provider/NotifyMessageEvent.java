package com.bralefen.imchat.newVersion.provider;

import com.bralefen.imchat.newVersion.message.NotifyMessage;

import java.util.List;

/**
 * 通知消息：新到的一条，或某个通知会话的全部
 */
public class NotifyMessageEvent {
    public NotifyMessage message;
    public List<NotifyMessage> messages;
}
