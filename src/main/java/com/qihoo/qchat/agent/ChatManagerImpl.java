/*
 * Implements the chat manager on top of the agent's storage executor. Message save, update, delete
 * and query calls run as tasks on mQChatAgent.mExecutor, call mSaveExecutor and report through
 * CallbackUtils, while the package-private do* and list methods run synchronously on the caller's
 * thread. Saving or updating a message then rewrites the conversation's summary row (content
 * brief, direction, time, type, status), and a delete rewrites it only when the removed message
 * was the newest one. New-message listeners are kept per FilterType under one lock, and dispatch
 * delivers to the exact type first and then to Any. Conversation ids given at registration are
 * tracked separately so callers can ask whether a conversation is being listened to.
 */
package com.qihoo.qchat.agent;

import android.content.ContentValues;
import android.text.TextUtils;

import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 消息管理类
 */
class ChatManagerImpl extends ChatManager {

    private final String TAG = "ChatManagerImpl";

    /**
     * Conversation ids named at registration, each stored once and read by isListeningNewMsg. A
     * single unregister call naming an id drops it, however many listeners were registered with
     * it.
     */
    private List<Long> mConverstaionIdListForNewMsg = new ArrayList<>();

    private QChatAgent mQChatAgent;
    /**
     * Listeners grouped by filter type; a list never holds the same listener twice, because
     * registration checks contains first. Every access after construction goes through
     * mNewMsgListenerLock.
     */
    private HashMap<NewMessageListener.FilterType, List<NewMessageListener>> mNewMsgListeners = null;
    private Object mNewMsgListenerLock;


    public ChatManagerImpl(QChatAgent qChatAgent) {
        mQChatAgent = qChatAgent;
        mNewMsgListenerLock = new Object();
        mNewMsgListeners = new HashMap<NewMessageListener.FilterType, List<NewMessageListener>>();
    }

    @Override
    public void registNewMessageListener(Long conversationId, NewMessageListener.FilterType type, NewMessageListener listener) {
        // A null listener is rejected before anything is stored, so it records no conversation id
        // either.
        synchronized (mNewMsgListenerLock) {
            if (null == listener) {
                return;
            }
            // The first listener for a type creates its list; the conversation id is recorded only
            // when it is not null and not already present.
            if (!mNewMsgListeners.containsKey(type)) {
                List<NewMessageListener> list = new ArrayList<NewMessageListener>();
                list.add(listener);
                mNewMsgListeners.put(type, list);
                if(null != conversationId){
                    if (!mConverstaionIdListForNewMsg.contains(conversationId)) {
                        mConverstaionIdListForNewMsg.add(conversationId);
                    }
                }
            } else {
                List<NewMessageListener> list = mNewMsgListeners.get(type);
                // A listener already registered for this type returns early, so the conversationId
                // passed in this call is not recorded.
                if (list.contains(listener)) {
                    return;
                }
                list.add(listener);
                mNewMsgListeners.put(type, list);
                if(null != conversationId){
                    if (!mConverstaionIdListForNewMsg.contains(conversationId)) {
                        mConverstaionIdListForNewMsg.add(conversationId);
                    }
                }
            }
        }
    }

    @Override
    public void unregistNewMessageListener(Long conversationId, NewMessageListener.FilterType type, NewMessageListener listener) {
        synchronized (mNewMsgListenerLock) {
            // The id is removed before the listener checks, so it is dropped even when the
            // listener is null or was never registered. Because conversationId is a Long,
            // List.remove(Object) is chosen rather than the index overload.
            if(null != conversationId){
                mConverstaionIdListForNewMsg.remove(conversationId);
            }
            if (null == listener) {
                return;
            }
            if (!mNewMsgListeners.containsKey(type)) {
                return;
            }

            List<NewMessageListener> list = mNewMsgListeners.get(type);
            if (!list.contains(listener)) {
                return;
            }
            // An emptied list stays in the map under its type; dispatch then simply iterates
            // nothing.
            list.remove(listener);
            mNewMsgListeners.put(type, list);
        }
    }

    /**
     * saveMessage只是在本地存储消息
     *
     * @param msg      待存储消息
     * @param callback 存储回调，存储失败时回调错误
     */
    @Override
    public void saveMessage(final Message msg, final QChatCallback callback) {
        // Storage work runs on the agent executor, so this method returns before the row exists.
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("saveMessage msg trace_id:" + msg.getTraceId());
                long ret = mQChatAgent.mSaveExecutor.saveMessage(msg);
                TimerUtils.stop();
                // The storage call returns the new row id; zero or negative means the insert
                // failed, and the conversation is left untouched.
                if (ret <= 0) {
                    CallbackUtils.onError(callback, -1, "db insert failed");
                    return;
                }
                // Only after a successful insert does the message take the row id as its msgId and
                // the READ state, so the callback receives the stored form.
                msg.setReadType(Message.ReadType.READ);
                msg.setMsgId(ret);

                // The conversation update must follow the insert so it reflects this message: the
                // first message to cid 7 creates that conversation row, later ones overwrite its
                // summary.
                checkConversation(msg);

                CallbackUtils.onSuccess(callback, msg);
            }
        });
    }

    /**
     * 发送消息
     * 重发的消息通过{@link #updateMessage}更新，其余消息通过{@link #saveMessage}在本地存储
     *
     * @param message  消息内容
     * @param callback 存储回调
     */
    @Override
    public void sendMessage(Message message, QChatCallback callback) {
        // A resent message goes through the update path instead of being inserted as a new row.
        if (message.getIsResend()) {
            updateMessage(message, callback);
        } else {
            saveMessage(message, callback);
        }
    }

    /**
     * (测试接口,不需要处理更新会话的逻辑,只管存储)
     */
    @Override
    public boolean testSaveMessages(List<Message> msgs) {
        // The storage result is ignored; true is returned whatever was saved.
        mQChatAgent.mSaveExecutor.saveMessageList(msgs);
        return true;
    }

    /**
     * 消息保存之后检查会话，
     * 如果会话在会话表里不存在则新建会话，否则更新会话的最后消息
     */
    private void checkConversation(Message msg) {
        // The conversation id is the recipient's id taken from the message.
        long cid = msg.getTo().getId();
        TimerUtils.start("checkConversation queryConversation cid:" + cid);
        Conversation conversation = mQChatAgent.mSaveExecutor.queryConversation(cid);
        TimerUtils.stop();
        if (conversation == null) {
            // A missing conversation is created with its type taken from the message: GroupChat
            // maps to Group, every other chat type to Private.
            Conversation.ChatType type = (Message.ChatType.GroupChat == msg.getChatType()) ? Conversation.ChatType.Group : Conversation.ChatType.Private;
            Conversation newConversation = new Conversation(cid, type);
            newConversation.setLastMessage(msg);
            TimerUtils.start("checkConversation saveConversation cid:" + cid);
            mQChatAgent.mSaveExecutor.saveConversation(newConversation);
            TimerUtils.stop();
        } else {
            // For an existing conversation only the summary columns are rewritten, with
            // lastMsgTime set to the current second rather than the message's own time.
            ContentValues values = new ContentValues();
            values.put("content", MessageUtils.getLastMsgBrief(msg));
            values.put("isSend", CommonUtils.bool2int(msg.getDirect() == Message.Direct.SEND));
            values.put("lastMsgTime", CommonUtils.currentSecond());
            values.put("msgType", msg.getType().getValue());
            values.put("status", msg.getStatus().getValue());
            TimerUtils.start("checkConversation updateConversation cid:" + cid);
            mQChatAgent.mSaveExecutor.updateConversation(conversation.getConversationId(), values);
            TimerUtils.stop();
        }
    }

    @Override
    public void deleteMessage(final long conversationId, final Conversation.ConversationType conversationType, final long msgId) {
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doDeleteMessage(conversationId, conversationType, msgId);
            }
        });
    }

    /**
     * Synchronous delete by local id. Returns false when storage reports nothing deleted, and true
     * otherwise, whether or not the conversation summary changed.
     */
    boolean doDeleteMessage(long conversationId, Conversation.ConversationType conversationType, long msgId) {
        TimerUtils.start("deleteMessage msgId:" + msgId);
        boolean ret = mQChatAgent.mSaveExecutor.deleteMessage(msgId);
        TimerUtils.stop();
        if (!ret) {
            return false;
        }

        // The summary is rewritten only when the newest remaining message has a smaller id than
        // the deleted one, meaning the deleted message was the latest. Deleting id 42 with 40 left
        // updates it; a remaining 50 leaves it. An emptied conversation (null) is not updated
        // here.
        Message msg = mQChatAgent.mSaveExecutor.queryLastMsg(conversationId);
        if (null != msg && msg.getMsgId() < msgId) {
            ContentValues values = new ContentValues();
            values.put("content", MessageUtils.getLastMsgBrief(msg));
            values.put("isSend", CommonUtils.bool2int(msg.getDirect() == Message.Direct.SEND));
            values.put("lastMsgTime", CommonUtils.currentSecond());
            values.put("msgType", msg.getType().getValue());
            values.put("status", msg.getStatus().getValue());
            TimerUtils.start("deleteMessage updateConversation cid:" + conversationId);
            mQChatAgent.mSaveExecutor.updateConversation(conversationId, conversationType, values);
            TimerUtils.stop();
            mQChatAgent.mConversationMgr.dispatchConversationChangedListener(conversationId);
        }
        return true;
    }

    @Override
    public void deleteMessage(final long conversationId, final Conversation.ConversationType conversationType, final Message msg) {
        // Id and trace id are read on the caller's thread, before the task is queued.
        final long msgId = msg.getMsgId();
        final String traceId = msg.getTraceId();
        // Messages with neither a positive local id nor a trace id are ignored, and no callback
        // is involved.
        if (msgId <= 0 && TextUtils.isEmpty(traceId)) {
           return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("deleteMessage msgId:" + msgId);
                // A positive local id takes precedence; the trace id is used only when the message
                // has no stored id.
                boolean ret = (msgId > 0) ? mQChatAgent.mSaveExecutor.deleteMessage(msgId) : mQChatAgent.mSaveExecutor.deleteMessage(traceId);
                TimerUtils.stop();
                if (!ret) {
                    return;
                }
                ContentValues values = new ContentValues();
                Message lastMsg = mQChatAgent.mSaveExecutor.queryLastMsg(conversationId);
                // No messages left: the summary text is blanked and its time is taken from the
                // deleted message.
                if(null == lastMsg){
                    values.put("content", "");
                    values.put("lastMsgTime", msg.getMsgTime());
                }else if(lastMsg.getMsgId() < msgId){
                    values.put("content", MessageUtils.getLastMsgBrief(lastMsg));
                    values.put("isSend", CommonUtils.bool2int(lastMsg.getDirect() == Message.Direct.SEND));
                    values.put("lastMsgTime", lastMsg.getMsgTime());
                    values.put("msgType", lastMsg.getType().getValue());
                    values.put("status", lastMsg.getStatus().getValue());
                }
                // An empty values set means the deleted message was not the latest, so neither the
                // update nor the change notification happens.
                if(values.size() > 0){
                    TimerUtils.start("deleteMessage updateConversation cid:" + conversationId);
                    mQChatAgent.mSaveExecutor.updateConversation(conversationId, conversationType, values);
                    TimerUtils.stop();
                    mQChatAgent.mConversationMgr.dispatchConversationChangedListener(conversationId);
                }
            }
        });
    }

    @Override
    public void updateMessage(final Message msg, final QChatCallback callback) {
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (doUpdateMessage(msg)) {
                    CallbackUtils.onSuccess(callback, msg);

                } else {
                    CallbackUtils.onError(callback, -1, "db update failed");

                }
            }
        });
    }

    /**
     * 更新消息，发送方向的消息会同时更新会话状态
     */
    boolean doUpdateMessage(Message msg) {
        TimerUtils.start("updateMessage msg traceId:" + msg.getTraceId());
        boolean ret = mQChatAgent.mSaveExecutor.updateMessage(msg);
        TimerUtils.stop();
        // Only outgoing messages touch the conversation, and only after the message row was
        // updated.
        if (ret && Message.Direct.SEND == msg.getDirect()) {
            ContentValues values = new ContentValues();
            Message.Status status = msg.getStatus();
            int nStatus = -1;
            // Resend takes priority over the message's status and marks the conversation SENDING;
            // otherwise only SUCCESS and FAIL carry over, and any other status leaves nStatus at
            // -1, so nothing is written.
            if(msg.getIsResend()){
                nStatus = Message.Status.SENDING.getValue();
            }else if (Message.Status.SUCCESS == status) {
                nStatus = Message.Status.SUCCESS.getValue();
            } else if (Message.Status.FAIL == status) {
                nStatus = Message.Status.FAIL.getValue();
            }
            if (nStatus >= 0) {
                values.put("status", nStatus);
                // The conversation is addressed by msg.getConversationId() here, not by the
                // recipient id used in checkConversation; the list-changed notification fires only
                // when a status was written.
                mQChatAgent.mSaveExecutor.updateConversation(msg.getConversationId(), values);
                mQChatAgent.notifyConversationListChanged();
            }
        }
        return ret;
    }

    /**
     * 查询指定聊天记录
     * @param conversationId 对方用户id或者群id
     * @param startMsgId     起始消息ID
     * @param count          待查询消息数量
     */
    @Override
    public void asyncQueryMessageList(final long conversationId, final long startMsgId, final int count, final QChatCallback callback) {
        // Without a callback there is nowhere to deliver results, so no query is run.
        if (null == callback) {
            return;
        }
        // A non-positive id fails with -1001 on the caller's thread before any task is queued.
        if (conversationId <= 0) {
            CallbackUtils.onError(callback, -1001, "conversationId is empty");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("asyncQueryMessageList queryMessagesByConversationId cid:" + conversationId+ ", count:" + count);
                List<Message> list = mQChatAgent.mSaveExecutor.queryMessagesByConversationId(conversationId, startMsgId, count);
                TimerUtils.stop();
                // Storage order is reversed before delivery; a null result is passed to onSuccess
                // unchanged.
                if(null != list){
                    Collections.reverse(list);
                }
                CallbackUtils.onSuccess(callback, list);
            }
        });

    }

    /**
     * Synchronous lookup by conversation and message id on the caller's thread.
     */
    Message doQueryMessage(long conversationID, long messageID){
        return mQChatAgent.mSaveExecutor.queryMsgById(conversationID, messageID);
    }

    /**
     * 查询从指定起始消息ID到结束消息ID间所有聊天记录
     *
     * @param conversationId 对方用户id或者群id
     * @param fromMsgId      起始消息ID
     * @param toMsgId        结尾消息ID
     */
    @Override
    public void asyncQueryRangeMessages(final long conversationId, final long fromMsgId, final long toMsgId, final QChatCallback callback) {
        if (null == callback) {
            return;
        }
        // fromMsgId may be 0, while toMsgId and conversationId must be positive; otherwise the
        // callback gets -1001 at once.
        if (conversationId <= 0 || fromMsgId < 0 || toMsgId <= 0) {
            CallbackUtils.onError(callback, -1001, "conversationId or fromMsgId or toMsgId is invalid");
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("asyncQueryRangeMessages queryRangeMessagesByConversationId cid:" + conversationId
                        + ", from:" + fromMsgId + ", to:" + toMsgId);
                List<Message> list = mQChatAgent.mSaveExecutor.queryRangeMessagesByConversationId(conversationId, fromMsgId, toMsgId);
                TimerUtils.stop();
                // Unlike asyncQueryMessageList, the range result is delivered in storage order
                // without reversing.
                CallbackUtils.onSuccess(callback, list);
            }
        });

    }


    /**
     * 查询未发送的消息
     * caution：接口为同步接口不建议外部直接使用，使用者需将其包裹在异步线程中
     *
     * @param msgId 从指定msgID的消息开始查询
     */
    @Override
    public List<Message> queryUnSendMessage(long msgId, int count) {
        // A non-positive count returns null without touching storage.
        if (count <= 0) {
            return null;
        }
        TimerUtils.start("queryUnSendMessage msgId:" + msgId + ", count:" + count);
        List<Message> list = mQChatAgent.mSaveExecutor.queryUnSendMessage(msgId, count);
        TimerUtils.stop();
        return list;
    }

    @Override
    public void destroy() {
        // Only listeners are cleared; the conversation ids recorded for new-message tracking
        // remain.
        synchronized (mNewMsgListenerLock) {
            if(null != mNewMsgListeners){
                mNewMsgListeners.clear();
            }
        }
    }

    /**
     * 记录保存消息的最新时间
     */
    @Override
    public void asyncUpdateLastMessageTime() {
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long lastMsgTime = mQChatAgent.mSaveExecutor.queryLastMsgTime();
                // Zero or negative means storage has no time, so the current second is stored
                // instead; the static value is shared by all code reading GlobalConfig.
                GlobalConfig.lastMsgTime = (0 >= lastMsgTime) ? CommonUtils.currentSecond() : lastMsgTime;
            }
        });
    }

    /**
     * 分发新消息
     */
    void dispatchNewMessageListener(NewMessageListener.FilterType type, final List<Message> messages) {
        // Null or empty message lists dispatch nothing.
        if (null != messages && !messages.isEmpty()) {
            synchronized (mNewMsgListenerLock) {
                if (mNewMsgListeners.containsKey(type)) {
                    List<NewMessageListener> listeners = mNewMsgListeners.get(type);
                    // Listeners run on the dispatching thread while the lock is held; onReceived
                    // must not register or unregister for the type being dispatched, since that
                    // list is being iterated.
                    doDispatchNewMessageListener(listeners, messages);
                }
                // Any listeners also receive every specific type, but are not called twice when
                // the type is Any itself.
                if(NewMessageListener.FilterType.Any != type){
                    if (mNewMsgListeners.containsKey(NewMessageListener.FilterType.Any)) {
                        List<NewMessageListener> listeners = mNewMsgListeners.get(NewMessageListener.FilterType.Any);
                        doDispatchNewMessageListener(listeners, messages);
                    }
                }
            }
        }
    }

    private void doDispatchNewMessageListener(List<NewMessageListener> listeners, final List<Message> messages){
        if (null == listeners) {
            return;
        }
        for (final NewMessageListener listener : listeners) {
            // Null entries are skipped without stopping delivery to the remaining listeners.
            if (null == listener) {
                continue;
            }
            listener.onReceived(messages);
        }
    }

    boolean isListeningNewMsg(Long sessionId) {
        // Matches by equals on the boxed id; registration never stores null, so a null sessionId
        // gives false.
        return mConverstaionIdListForNewMsg.contains(sessionId);
    }

    List<Message> saveMessageList(List<Message> msgs){
        // Null or empty input returns null without calling storage; otherwise the storage result
        // is returned as is.
        if (null != msgs && !msgs.isEmpty()) {
            return mQChatAgent.mSaveExecutor.saveMessageList(msgs);
        }
        return null;
    }
}
