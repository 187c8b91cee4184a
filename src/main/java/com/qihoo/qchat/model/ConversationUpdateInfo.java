package com.qihoo.qchat.model;

/**
 * What a batch of received messages changes in one conversation: its newest message, the unread
 * and at-me counts to add, and whether a group notice came.
 */
public class ConversationUpdateInfo {
    private final long conversationId;
    private Message lastMsg;
    private int unreadCount;
    private int atMeCount;
    private boolean hasNotice;

    public ConversationUpdateInfo(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getConversationId() {
        return conversationId;
    }

    /** Keeps the newest message of the batch, by message time. */
    public void updateLastMsg(Message msg) {
        if (msg != null && (lastMsg == null || msg.getMsgTime() >= lastMsg.getMsgTime())) {
            lastMsg = msg;
        }
    }

    public Message getLastMsg() {
        return lastMsg;
    }

    public void incUnreadCount() {
        unreadCount++;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void incAtMeCount() {
        atMeCount++;
    }

    public int getAtMeCount() {
        return atMeCount;
    }

    public void addNotice(Message msg) {
        hasNotice = true;
    }

    public boolean hasNotice() {
        return hasNotice;
    }
}
