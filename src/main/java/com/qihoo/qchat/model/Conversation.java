package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.utils.UIDispatchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation of the list: its counts, its newest message and the messages loaded so far,
 * oldest first. Older messages come from the database through the chat manager; their results
 * reach the callbacks on the UI thread.
 */
public class Conversation implements Parcelable {

    public enum ChatType {
        Private(1), Group(2);

        private final int value;

        ChatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown codes read as Private. */
        public static ChatType setValue(int value) {
            for (ChatType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return Private;
        }
    }

    public enum ConversationType {
        Normal(0), GroupNotice(1);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown codes read as Normal. */
        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return Normal;
        }
    }

    private final long conversationId;
    private final ChatType chatType;
    private ConversationType conversationType = ConversationType.Normal;
    private Message lastMessage;
    private int unreadMessageCount;
    private int atMeCount;
    private String draft;
    private long orderTime;
    private long firstUnReadMsgId;
    private QHGroup.GroupStatus groupStatus = QHGroup.GroupStatus.DEFAULT;
    private boolean top;
    private boolean notDisturb;
    private final List<Message> messageList = new ArrayList<>();
    private QChatCallback unreadMessageCheckBack;

    public Conversation(long conversationId, ChatType chatType) {
        this.conversationId = conversationId;
        this.chatType = chatType;
    }

    public long getConversationId() { return conversationId; }
    public ChatType getChatType() { return chatType; }
    public ConversationType getConversationType() { return conversationType; }
    public void setConversationType(ConversationType conversationType) { this.conversationType = conversationType; }
    public Message getLastMessage() { return lastMessage; }
    public void setLastMessage(Message lastMessage) { this.lastMessage = lastMessage; }
    public int getUnreadMessageCount() { return unreadMessageCount; }
    public void setUnreadMessageCount(int unreadMessageCount) { this.unreadMessageCount = unreadMessageCount; }
    public void incUnreadMessageCount() { unreadMessageCount++; }
    public int getAtMeCount() { return atMeCount; }
    public void setAtMeCount(int atMeCount) { this.atMeCount = atMeCount; }
    public String getDraft() { return draft; }
    public void setDraft(String draft) { this.draft = draft; }
    public long getOrderTime() { return orderTime; }
    public void setOrderTime(long orderTime) { this.orderTime = orderTime; }
    public long getFirstUnReadMsgId() { return firstUnReadMsgId; }
    public void setFirstUnReadMsgId(long firstUnReadMsgId) { this.firstUnReadMsgId = firstUnReadMsgId; }
    public QHGroup.GroupStatus getGroupStatus() { return groupStatus; }
    public void setGroupStatus(QHGroup.GroupStatus groupStatus) { this.groupStatus = groupStatus; }
    public void setTop(boolean top) { this.top = top; }
    public boolean isTop() { return top; }
    public void setIsNotDisturb(boolean notDisturb) { this.notDisturb = notDisturb; }
    public boolean isNotDisturb() { return notDisturb; }

    public synchronized int getMsgCount() {
        return messageList.size();
    }

    public synchronized void setMessageList(List<Message> messages) {
        messageList.clear();
        if (messages != null) {
            messageList.addAll(messages);
        }
    }

    /** Copies the loaded messages, oldest first, into the given list. */
    public synchronized void copyMsgList(List<Message> target) {
        target.addAll(messageList);
    }

    /** Adds a message at the end, unless it is in the list already (same trace id). */
    public synchronized void addMessage(Message msg) {
        if (msg == null || checkExist(msg.getTraceId())) {
            return;
        }
        messageList.add(msg);
    }

    public synchronized boolean checkExist(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            return false;
        }
        for (Message m : messageList) {
            if (traceId.equals(m.getTraceId())) {
                return true;
            }
        }
        return false;
    }

    public synchronized Message getMessage(long msgId) {
        for (Message m : messageList) {
            if (m.getMsgId() == msgId) {
                return m;
            }
        }
        return null;
    }

    /** Index of the message in the loaded list, found by id, or -1. */
    public synchronized int haveMessage(Message msg) {
        if (msg == null) {
            return -1;
        }
        for (int i = 0; i < messageList.size(); i++) {
            if (messageList.get(i) == msg || messageList.get(i).getMsgId() == msg.getMsgId()) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void removeMessage(Message msg) {
        int index = haveMessage(msg);
        if (index >= 0) {
            messageList.remove(index);
        }
    }

    public void clearMessageList(QChatCallback callback) {
        synchronized (this) {
            messageList.clear();
        }
        if (callback != null) {
            UIDispatchHelper.getInstance().dispatchUISuccessCallback(callback, null);
        }
    }

    /** Marks every message read, here and in the store. */
    public void setRead() {
        unreadMessageCount = 0;
        atMeCount = 0;
        QChatAgent.getInstance().getConversationManager().setRead(conversationId, conversationType);
    }

    /** Called with each page of older messages that loadMoreMsgFromDB puts in the list. */
    public void setUnreadMessageCheckBack(QChatCallback callback) {
        this.unreadMessageCheckBack = callback;
    }

    /** Loads up to count messages older than startMsgId in front of the list; the callback gets how many. */
    public void loadMoreMsgFromDB(long startMsgId, int count, final QChatCallback callback) {
        QChatAgent.getInstance().getChatManager().asyncQueryMessageList(conversationId, startMsgId, count,
                new QChatCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> list) {
                        int added = prepend(list);
                        if (unreadMessageCheckBack != null && list != null) {
                            UIDispatchHelper.getInstance().dispatchUISuccessCallback(unreadMessageCheckBack, list);
                        }
                        UIDispatchHelper.getInstance().dispatchUISuccessCallback(callback, added);
                    }

                    @Override
                    public void onError(int errno, String errString) {
                        UIDispatchHelper.getInstance().dispatchUIErrorCallback(callback, errno, errString);
                    }
                });
    }

    /**
     * Loads the messages from fromMsgId up to the list's first message (firstMsg, id toMsgId) in
     * front of the list; the callback gets the index of the message fromMsgId, or -1.
     */
    public void loadRangeMsgs(final long fromMsgId, long toMsgId, final Message firstMsg, final QChatCallback callback) {
        QChatAgent.getInstance().getChatManager().asyncQueryRangeMessages(conversationId, fromMsgId, toMsgId,
                new QChatCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> list) {
                        List<Message> older = new ArrayList<>();
                        if (list != null) {
                            for (Message m : list) {
                                if (firstMsg == null || m.getMsgId() != firstMsg.getMsgId()) {
                                    older.add(m);
                                }
                            }
                        }
                        prepend(older);
                        Message first = getMessage(fromMsgId);
                        UIDispatchHelper.getInstance().dispatchUISuccessCallback(callback, haveMessage(first));
                    }

                    @Override
                    public void onError(int errno, String errString) {
                        UIDispatchHelper.getInstance().dispatchUIErrorCallback(callback, errno, errString);
                    }
                });
    }

    private synchronized int prepend(List<Message> older) {
        if (older == null) {
            return 0;
        }
        List<Message> fresh = new ArrayList<>();
        for (Message m : older) {
            if (getMessage(m.getMsgId()) == null) {
                fresh.add(m);
            }
        }
        messageList.addAll(0, fresh);
        return fresh.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Conversation)) {
            return false;
        }
        Conversation other = (Conversation) o;
        return conversationId == other.conversationId && conversationType == other.conversationType;
    }

    @Override
    public int hashCode() {
        return (int) (conversationId ^ (conversationId >>> 32)) * 31 + conversationType.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(conversationId);
        dest.writeInt(chatType.value);
        dest.writeInt(conversationType.value);
        dest.writeParcelable(lastMessage, flags);
        dest.writeInt(unreadMessageCount);
        dest.writeInt(atMeCount);
        dest.writeString(draft);
        dest.writeLong(orderTime);
        dest.writeLong(firstUnReadMsgId);
        dest.writeParcelable(groupStatus, flags);
        dest.writeInt(top ? 1 : 0);
        dest.writeInt(notDisturb ? 1 : 0);
    }

    protected Conversation(Parcel in) {
        conversationId = in.readLong();
        chatType = ChatType.setValue(in.readInt());
        conversationType = ConversationType.setValue(in.readInt());
        lastMessage = in.readParcelable(Message.class.getClassLoader());
        unreadMessageCount = in.readInt();
        atMeCount = in.readInt();
        draft = in.readString();
        orderTime = in.readLong();
        firstUnReadMsgId = in.readLong();
        groupStatus = in.readParcelable(QHGroup.GroupStatus.class.getClassLoader());
        top = in.readInt() == 1;
        notDisturb = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
