/*
 * Callback through which a conversation row reports its swipe-delete action.
 */
package com.bralefen.yuewan.message.conversation;

import com.bralefen.imchat.newVersion.conversation.Conversation;

public interface ConversationItemListener {
    void onItemDelete(Conversation item);
}
