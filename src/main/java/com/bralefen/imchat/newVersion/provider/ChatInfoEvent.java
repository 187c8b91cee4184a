package com.bralefen.imchat.newVersion.provider;

import com.bralefen.imchat.newVersion.conversation.Conversation;
import com.bralefen.imchat.newVersion.message.XMessage;

/**
 * 私信消息的变化：收到（received）、删掉（saved，打开的私信页把它移走）；updated 为随之更新的会话
 */
public class ChatInfoEvent {
    public XMessage received;
    public XMessage saved;
    public Conversation updated;
}
