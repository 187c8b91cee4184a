package com.qihoo.qchat.chat;

import com.qihoo.qchat.model.Message;

import java.util.List;

/** Told of new messages, for one conversation or, with FilterType.Any, for all of them. */
public interface NewMessageListener {
    enum FilterType {
        Any, Group
    }

    void onReceived(List<Message> messages);
}
