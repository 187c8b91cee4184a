package com.qihoo.qchat.agent;

/** The contacts part of the chat agent; the app keeps no contacts in the chat store yet. */
public class ContactsManagerImpl {
    private final QChatAgent mQChatAgent;

    public ContactsManagerImpl(QChatAgent qChatAgent) {
        mQChatAgent = qChatAgent;
    }
}
