package com.qihoo.qchat.conversation;

import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;

/**
 * Abstract contract for conversation storage. Only createConversation returns its result directly.
 * The async methods that take a QChatCallback deliver their results through it.
 */
public abstract class ConversationManager {


    /**
     * 创建会话
     *
     * @param targetId
     * @param chatType
     */
    public abstract Conversation createConversation(long targetId, Conversation.ChatType chatType);

    /**
     * 清空聊天记录
     *
     * @param convId
     * @param cb
     */
    public abstract void clearConversation(long convId, QChatCallback cb);


    /**
     * 设为已读
     *
     * @param targetId
     * @param chatTypeS
     */
    public abstract void setRead(long targetId, Conversation.ConversationType chatTypeS);

    /**
     * 异步读取所有会话
     * @param cb
     */
    public abstract void asyncGetAllConversations(QChatCallback cb);

    /**
     * Takes no callback, so callers get no signal when marking everything read has finished.
     */
    public abstract void asyncSetAllMsgRead();

    /**
     * 异步查询未读
     * @param cb
     */
    public abstract void asyncQueryAllUnReadCount(QChatCallback cb);

    /**
     * 异步查询免打扰的未读数
     * @param cb
     */
    public abstract void asyncQueryDisturbUnReadCount(QChatCallback cb);

    /**
     * 异步读取指定会话
     * @param convId
     * @param loadLocalMessageCount
     * @param cb
     */
    public abstract void asyncGetConversation(long convId, int loadLocalMessageCount, QChatCallback cb);


    /**
     * Listeners are passed in by the caller and removed through
     * unregistConversationChangedListener.
     */
    public abstract void registConversationChangedListener(ConversationChangedListener listener);

    public abstract void unregistConversationChangedListener(ConversationChangedListener listener);


    /**
     * 删除会话
     * @param userId
     * @param AnonymId
     * @param CharmId
     * @param chatType
     * @param cb
     */
    public abstract void deleteConversation(long userId, long AnonymId, long CharmId, Conversation.ConversationType chatType, QChatCallback cb);

    /**
     * 删除会话
     */
    public abstract void deleteConversation(long convId, Conversation.ConversationType chatType, QChatCallback cb);



    /**********************************************通知**********************************************/

    /**
     * 保存群系统通知消息
     * @param message
     * @param cb
     */
    public abstract void saveGroupNoticeConversation(Message message, QChatCallback cb);

    /**********************************************************************************************/
    /**
     * 退出登录的时候需要调用销毁会话信息
     */
    public abstract void destroy();
}
