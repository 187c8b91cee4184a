/*
 * Implements the conversation manager on top of the agent's storage layer. Public operations that
 * touch storage check their arguments on the caller's thread, then post the work to
 * mQChatAgent.mExecutor, where calls to mSaveExecutor, mostly timed with TimerUtils start/stop
 * pairs, do the work and results go out through CallbackUtils. Successful deletes, clears, read
 * marks and the mark-all-read run notify the registered ConversationChangedListeners through
 * dispatchConversationChangedListener, which locks the same list as registration.
 * updateConversation and updateNormalConversation are package-level merge steps that run on
 * whatever thread calls them.
 */
package com.qihoo.qchat.agent;

import android.content.ContentValues;

import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.conversation.ConversationManager;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.ConversationUpdateInfo;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类描述:会话管理器
 */
class ConversationManagerImpl extends ConversationManager {
    /**
     * Agent whose mExecutor runs the background tasks and whose mSaveExecutor performs every
     * storage query and update in this class.
     */
    private QChatAgent mQChatAgent;
    /**
     * Registration, removal and dispatch all lock on this list, so they never overlap across
     * threads.
     */
    private List<ConversationChangedListener> mConversationChangedListeners = null;

    public ConversationManagerImpl(QChatAgent mQChatAgent) {
        this.mQChatAgent = mQChatAgent;
        this.mConversationChangedListeners = new ArrayList<>();
    }

    @Override
    public void registConversationChangedListener(
            ConversationChangedListener listener) {
        // Null listeners are ignored without any error.
        if (listener == null) {
            return;
        }
        synchronized (this.mConversationChangedListeners) {
            // Duplicates are rejected, so a listener registered twice still gets one onChanged per
            // change.
            if (this.mConversationChangedListeners.contains(listener)) {
                return;
            }
            this.mConversationChangedListeners.add(listener);
        }
    }

    @Override
    public void unregistConversationChangedListener(
            ConversationChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.mConversationChangedListeners) {
            if (!this.mConversationChangedListeners.contains(listener)) {
                return;
            }
            this.mConversationChangedListeners.remove(listener);
        }
    }

    @Override
    public void asyncGetAllConversations(final QChatCallback callback) {
        // Without a callback nobody can receive the list, so the query is skipped entirely.
        if (callback == null) {
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                TimerUtils.start("asyncLoadConversation queryAllConversation");
                List<Conversation> result = mQChatAgent.mSaveExecutor.queryAllConversation();
                TimerUtils.stop();

                // A null result from storage is reported as error -1; an empty list still counts
                // as success.
                if (result != null) {
                    CallbackUtils.onSuccess(callback, result);
                } else {
                    CallbackUtils.onError(callback, -1, "query error");
                }
            }
        });
    }

    @Override
    public void deleteConversation(final long conversationId,
                                   final Conversation.ConversationType type, final QChatCallback callback) {
        // A non-positive id or a missing type fails at once on the caller's thread, before any
        // task is queued.
        if (conversationId <= 0L || type == null) {
            CallbackUtils.onError(callback, -1, "params is invalid");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!doDeleteConversation(conversationId, type)) {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                    return;
                }

                // Listeners hear about the deletion before the caller's success callback runs.
                dispatchConversationChangedListener(conversationId);
                CallbackUtils.onSuccess(callback, conversationId);
            }
        });
    }

    @Override
    public void deleteConversation(final long conversationId, final long lastMsgTime, final long lastMsgSvrId,
                                   final Conversation.ConversationType type, final QChatCallback callback) {
        // This variant also requires a positive server id for the last message; lastMsgTime is
        // passed through without a check.
        if (conversationId <= 0L || lastMsgSvrId <= 0L || type == null) {
            CallbackUtils.onError(callback, -1, "params is invalid");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("deleteConversation cid:" + conversationId+ ", lastMsgTime:" + lastMsgTime + ",lastMsgSvrId:" + lastMsgSvrId);
                boolean ret = mQChatAgent.mSaveExecutor.deleteConversation(conversationId, lastMsgTime, lastMsgSvrId, type);
                TimerUtils.stop();
                if (!ret) {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                    return;
                }

                dispatchConversationChangedListener(conversationId);
                CallbackUtils.onSuccess(callback, conversationId);
            }
        });
    }

    @Override
    public void asyncGetConversation(
            final long id,
            final int count,
            final QChatCallback callback) {
        if (callback == null) {
            return;
        }
        // Code -1001 covers both a non-positive id and a non-positive count, though the message
        // names only the id.
        if (id <= 0 || count <= 0) {
            CallbackUtils.onError(callback, -1001, "conversation id is empty");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Conversation conversation = doQueryConversation(id);
                // With no stored row the caller still gets success, with a new Group-type
                // conversation that has no messages or unread data.
                if (conversation == null) {
                    conversation = new Conversation(id, Conversation.ChatType.Group);
                    CallbackUtils.onSuccess(callback, conversation);
                    return;
                }

                TimerUtils.start("asyncGetConversation queryMessagesByConversationId cid:" + id + ", count:" + count);
                // Up to count messages are loaded and the list is reversed before it is attached,
                // so the caller sees the opposite of the order storage returned.
                List<Message> messageList = mQChatAgent.mSaveExecutor.queryMessagesByConversationId(id, 0L, count);
                if (messageList != null) {
                    Collections.reverse(messageList);
                    conversation.setMessageList(messageList);
                }
                TimerUtils.stop();

                TimerUtils.start("asyncGetConversation queryUnReadMsgCount cid:" + id);
                int unreadCount = mQChatAgent.mSaveExecutor.queryUnReadMsgCount(id);
                TimerUtils.stop();
                conversation.setUnreadMessageCount(unreadCount);
                // With nothing unread, the first-unread id is never set.
                if (unreadCount <= 0) {
                    CallbackUtils.onSuccess(callback, conversation);
                    return;
                }

                long firstMsgId = 0;
                // Up to 99 unread, the marker is the first unread message; above that, storage
                // picks it with a 99-message limit, so 250 unread yields
                // queryLimitCountUnReadMsgId(id, 99) rather than the first of all 250.
                if (unreadCount <= 99) {
                    TimerUtils.start("asyncGetConversation queryFirstUnReadMsgId cid:" + id);
                    firstMsgId = mQChatAgent.mSaveExecutor.queryFirstUnReadMsgId(id);
                    TimerUtils.stop();
                } else {
                    TimerUtils.start("asyncGetConversation queryLimitCountUnReadMsgId cid:" + id + ", Limit:99");
                    firstMsgId = mQChatAgent.mSaveExecutor.queryLimitCountUnReadMsgId(id, 99);
                    TimerUtils.stop();
                }
                conversation.setFirstUnReadMsgId(firstMsgId);
                CallbackUtils.onSuccess(callback, conversation);
            }
        });
    }

    @Override
    public void clearConversation(final long conversationId, final QChatCallback callback) {
        if (conversationId <= 0) {
            CallbackUtils.onError(callback, -1, "conversationId is invalid");
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("clearConversation deleteMessageByConversationId cid:" + conversationId);
                // Messages are deleted first; the conversation row is reset only when that delete
                // succeeds, so a failed delete leaves counts and preview untouched.
                boolean success = deleteMessageByConversationId(conversationId);
                TimerUtils.stop();

                if (success) {
                    // The row is updated rather than deleted: the @, message and unread counters
                    // and the sight time become 0 and the preview text becomes empty.
                    ContentValues updateContent = new ContentValues();
                    updateContent.put("atCount", 0);
                    updateContent.put("msgCount", 0);
                    updateContent.put("sightTime", 0);
                    updateContent.put("unReadCount", 0);
                    updateContent.put("content", "");
                    TimerUtils.start("clearConversation updateConversation cid:" + conversationId);
                    mQChatAgent.mSaveExecutor.updateConversation(conversationId, updateContent);
                    TimerUtils.stop();
                    dispatchConversationChangedListener(conversationId);
                    CallbackUtils.onSuccess(callback, conversationId);
                } else {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                }
            }
        });
    }

    /**
     * Package-level wrapper returning the storage delete's success flag unchanged.
     */
    boolean deleteMessageByConversationId(long conversationId) {
        return mQChatAgent.mSaveExecutor.deleteMessageByConversationId(conversationId);
    }

    @Override
    public Conversation createConversation(final long conversationId, Conversation.ChatType type) {
        // The object is built and returned at once, before the queued save has run.
        final Conversation conversation = new Conversation(conversationId, type);
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("createConversation cid:" + conversation.getConversationId());
                mQChatAgent.mSaveExecutor.saveConversation(conversation);
                TimerUtils.stop();
            }
        });
        return conversation;
    }

    @Override
    public void setRead(final long conversationId, final Conversation.ConversationType type) {
        // Non-positive ids are ignored with no callback or notice.
        if (conversationId <= 0L) {
            return;
        }

        // Sight time is taken when setRead is called, not when the task later runs.
        final long sightTime = CommonUtils.currentSecond();
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret;
                // Normal conversations first mark their messages READ in storage; GroupNotice
                // skips that step; any other type, null included, stops here with no update.
                if (Conversation.ConversationType.Normal == type) {
                    TimerUtils.start("resetUnreadCount updateMessageReadType cid:" + conversationId);
                    ret = mQChatAgent.mSaveExecutor.updateMessageReadType(conversationId, Message.ReadType.READ);
                    TimerUtils.stop();
                } else {
                    ret = Conversation.ConversationType.GroupNotice == type;
                }

                if (ret) {
                    ContentValues content = new ContentValues();
                    content.put("unReadCount", 0);
                    content.put("atCount", 0);
                    content.put("sightTime", sightTime);
                    TimerUtils.start("resetUnreadCount updateConversation cid:" + conversationId);
                    // Counters are zeroed only for the given type, and listeners are told only
                    // when this update reports success.
                    ret = mQChatAgent.mSaveExecutor.updateConversation(conversationId, type, content);
                    TimerUtils.stop();
                    if (ret) {
                        dispatchConversationChangedListener(conversationId);
                    }
                }
            }

        });
    }

    /**
     * Calls onChanged on each non-null listener on the calling thread while holding the list lock;
     * asyncSetAllMsgRead passes null as the id.
     */
    void dispatchConversationChangedListener(Long conversationId) {
        synchronized (this.mConversationChangedListeners) {
            for (ConversationChangedListener listener : this.mConversationChangedListeners) {
                if (listener != null) {
                    listener.onChanged(conversationId);
                }
            }
        }
    }

    @Override
    public void asyncQueryAllUnReadCount(final QChatCallback callback) {
        if (callback == null) {
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("asyncQueryAllUnReadCount queryAllConversationUnReadCount");
                // The count is always reported as success; this path has no error branch.
                int count = mQChatAgent.mSaveExecutor.queryAllConversationUnReadCount();
                TimerUtils.stop();
                CallbackUtils.onSuccess(callback, count);
            }
        });
    }

    @Override
    public void asyncQueryDisturbUnReadCount(final QChatCallback callback) {
        if (callback == null) {
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("asyncQueryDisturbUnReadCount queryDisturbConversationUnReadCount");
                int count = mQChatAgent.mSaveExecutor.queryDisturbConversationUnReadCount();
                TimerUtils.stop();
                CallbackUtils.onSuccess(callback, count);
            }
        });
    }

    /**
     * Marks every message read, then every conversation, and notifies listeners once with a null
     * id rather than once per conversation.
     */
    @Override
    public void asyncSetAllMsgRead() {
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("asyncSetAllMsgRead setMessageAllRead");
                mQChatAgent.mSaveExecutor.setMessageAllRead();
                TimerUtils.stop();

                TimerUtils.start("asyncSetAllMsgRead setMessageAllRead");
                mQChatAgent.mSaveExecutor.setAllConversationRead();
                TimerUtils.stop();

                dispatchConversationChangedListener(null);
            }
        });
    }

    @Override
    public void saveGroupNoticeConversation(final Message msg, final QChatCallback callback) {
        // A null message fails at once; otherwise success is reported after the merge, with a null
        // result.
        if (msg == null) {
            CallbackUtils.onError(callback, -1, "invalid msg");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Builds a one-message update: the message becomes the last message, the unread
                // count rises by one, and addNotice records it on the update.
                ConversationUpdateInfo updateInfo = new ConversationUpdateInfo(msg.getConversationId());
                updateInfo.updateLastMsg(msg);
                updateInfo.incUnreadCount();
                updateInfo.addNotice(msg);
                updateConversation(Conversation.ConversationType.GroupNotice, updateInfo);
                CallbackUtils.onSuccess(callback, null);
            }
        });
    }

    /**
     * Same merge as updateConversation with the type fixed to Normal.
     */
    void updateNormalConversation(ConversationUpdateInfo updateInfo) {
        updateConversation(Conversation.ConversationType.Normal, updateInfo);
    }

    /**
     * Runs synchronously on the calling thread and fires no listeners; it does nothing when the
     * update info or its last message is null.
     */
    void updateConversation(Conversation.ConversationType type, ConversationUpdateInfo updateInfo) {
        if (updateInfo == null) {
            return;
        }

        Message lastMsg = updateInfo.getLastMsg();
        if (lastMsg == null) {
            return;
        }
        long conversationId = updateInfo.getConversationId();
        TimerUtils.start("updateConversation - queryConversation cid:" + conversationId);
        // Looks up by both id and type; a miss takes the create path below.
        Conversation oldConversation = mQChatAgent.mSaveExecutor.queryConversation(conversationId, type);
        TimerUtils.stop();
        if (oldConversation == null) {
            // 不在会话列表，则新增一条会话
            Conversation.ChatType chatType = Message.ChatType.GroupChat == lastMsg.getChatType() ?
                    Conversation.ChatType.Group : Conversation.ChatType.Private;
            // GroupChat messages make a Group conversation, all other chat types Private.
            Conversation conversation = new Conversation(conversationId, chatType);
            conversation.setLastMessage(lastMsg); // 设置最新消息
            // The later setUnreadMessageCount call supplies the unread count taken from the
            // update.
            conversation.incUnreadMessageCount();
            conversation.setConversationType(type);
            conversation.setAtMeCount(updateInfo.getAtMeCount());
            conversation.setUnreadMessageCount(updateInfo.getUnreadCount());
            TimerUtils.start("updateConversation - saveConversation");
            mQChatAgent.mSaveExecutor.saveConversation(conversation);
            TimerUtils.stop();
        } else {
            Logger.i("QChatAgent", " updateConversation - hasNotice:" + updateInfo.hasNotice() + ", conversationGroupStatus:" + oldConversation.getGroupStatus());
            // An existing row changes only when its group status is NORMAL or the update carries a
            // notice; otherwise only the log line is written.
            if (QHGroup.GroupStatus.NORMAL == oldConversation.getGroupStatus() || updateInfo.hasNotice()) { // 有通知或者群状态正常, 才更新会话列表
                // Counts add up: a stored unread count of 5 and an update of 2 write 7, and the @
                // count adds the same way.
                oldConversation.setUnreadMessageCount(oldConversation.getUnreadMessageCount() + updateInfo.getUnreadCount());
                oldConversation.setAtMeCount(oldConversation.getAtMeCount() + updateInfo.getAtMeCount());
                ContentValues content = new ContentValues();
                content.put("atCount", oldConversation.getAtMeCount());
                content.put("unReadCount", oldConversation.getUnreadMessageCount());
                // Status, brief text, sent direction (as an int via bool2int), time and type all
                // come from the update's last message.
                content.put("status", lastMsg.getStatus().getValue());
                content.put("content", MessageUtils.getLastMsgBrief(lastMsg));
                content.put("isSend", CommonUtils.bool2int(lastMsg.getDirect() == Message.Direct.SEND));
                content.put("lastMsgTime", lastMsg.getMsgTime());
                content.put("msgType", lastMsg.getType().getValue());
                TimerUtils.start("updateConversation - updateConversation");
                mQChatAgent.mSaveExecutor.updateConversation(oldConversation.getConversationId(), type, content);
                TimerUtils.stop();
            }

        }
    }

    /**
     * Nothing is released here; listeners and the agent reference stay as they are.
     */
    @Override
    public void destroy() {

    }

    /**
     * Timed wrapper over the storage delete that takes no last-message data.
     */
    boolean doDeleteConversation(long conversationId, Conversation.ConversationType type) {
        TimerUtils.start("deleteConversation cid:" + conversationId);
        boolean ret = mQChatAgent.mSaveExecutor.deleteConversation(conversationId, type);
        TimerUtils.stop();
        return ret;
    }

    /**
     * Looks up by id alone, without the type that updateConversation and
     * doQueryGroupNoticeConversation pass.
     */
    Conversation doQueryConversation(long conversationId) {
        TimerUtils.start("doQueryConversation cid:" + conversationId);
        Conversation conversation = mQChatAgent.mSaveExecutor.queryConversation(conversationId);
        TimerUtils.stop();
        return conversation;
    }

    Conversation doQueryGroupNoticeConversation(long conversationId) {
        TimerUtils.start("doQueryGroupNoticeConversationn cid:" + conversationId);
        Conversation conversation = mQChatAgent.mSaveExecutor.queryConversation(conversationId,
                Conversation.ConversationType.GroupNotice);
        TimerUtils.stop();
        return conversation;
    }

}
