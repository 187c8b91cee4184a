package com.bralefen.imchat.newVersion.provider;

import com.bralefen.imchat.newVersion.conversation.Conversation;
import com.bralefen.imchat.newVersion.message.XMessage;

/**
 * 私信消息的变化：收到、保存（含发送状态变化）；updated 为随之更新的会话
 */
public class ChatInfoEvent {
    public XMessage received;
    public XMessage saved;
    public Conversation updated;
}
