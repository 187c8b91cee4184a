package com.bralefen.imchat.newVersion.provider;

import com.bralefen.imchat.newVersion.conversation.Conversation;

import java.util.List;

/**
 * 私信会话列表的变化：整表、更新或删除的一个会话
 */
public class ConversationInfoEvent {
    public List<Conversation> conversations;
    public Conversation updated;
    public Conversation removed;
}
