package com.qihoo.qchat.conversation;

/** Told when a conversation of the list changed; the id is the conversation's. */
public interface ConversationChangedListener {
    void onChanged(Long conversationId);
}
