/*
 * Declares the messaging API that concrete chat managers implement: send, save, update, query,
 * listener registration and deletion. Most operations are asynchronous and report through a
 * QChatCallback. queryUnSendMessage and testSaveMessages return their results directly.
 */
package com.qihoo.qchat.chat;

import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;

import java.util.List;

public abstract class ChatManager
{
    /**
     * 发送消息
     */
    public abstract void sendMessage(Message message, QChatCallback callback);

    /**
     * 保存消息 -- 主要用来保存图片消息
     */
    public abstract void saveMessage(Message message, QChatCallback callback);

    /**
     * Returns its list synchronously, with no callback.
     */
    public abstract List<Message> queryUnSendMessage(long lastMessageTime, int size);

    /**
     * A listener is registered against a target id plus a filter type; unregistering takes the
     * same triple.
     */
    public abstract void registNewMessageListener(Long targetId, NewMessageListener.FilterType filterType, NewMessageListener listener);

    public abstract void unregistNewMessageListener(Long targetId, NewMessageListener.FilterType filterType, NewMessageListener listener);

    /**
     * 更新消息 -- 比如图片压缩后，或者上传后
     */
    public abstract void updateMessage(Message message, QChatCallback callback);

    /**
     * @param startTime  0表示获取截止到endTime的最新的消息
     */
    public abstract void asyncQueryRangeMessages(long targetId, long startTime, long endTime, QChatCallback callback);

    /**
     * targetId可能为用户Id，可能为GroupId，可能为公众号Id
     * @param lastMessageTime  0表示获取截止当前最新的消息
     */
    public abstract void asyncQueryMessageList(long targetId, long lastMessageTime, int size, QChatCallback callback);

    public abstract void destroy();

    public abstract void asyncUpdateLastMessageTime();

    /**
     * Deletion comes in two overloads, one identifying the message by its time and one by the
     * Message object.
     */
    public abstract void deleteMessage(long targetId, Conversation.ConversationType type, long msgTime);

    public abstract void deleteMessage(long targetId, Conversation.ConversationType type, Message msg);

    public abstract boolean testSaveMessages(List<Message> messages);

}
