package com.bralefen.imchat.newVersion.provider;

import android.text.TextUtils;

import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.newVersion.UserBase;
import com.bralefen.imchat.newVersion.conversation.Conversation;
import com.bralefen.imchat.newVersion.message.ImageMessage;
import com.bralefen.imchat.newVersion.message.TextMessage;
import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.manager.EventBusManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 私信会话（type 1，targetId 为对方 uid）的摘要、对方信息与未读数。正在聊天的对方（setCurrentUser）
 * 的新消息不计未读；变化投到事件总线并告诉监听者
 */
public class ConversationInfoProvider {

    public interface MyListener {
        void onConversationsChanged();

        void onUnreadChanged();
    }

    private static final int TYPE_CHAT = 1;
    private static final ConversationInfoProvider instance = new ConversationInfoProvider();

    private final List<Conversation> conversations = new ArrayList<>();
    private MyListener listener;
    private UserBase currentUser;

    public static ConversationInfoProvider getInstance() {
        return instance;
    }

    private ConversationInfoProvider() {
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    /**
     * 正在聊天的对方；为 null 表示没有打开的私信页
     */
    public void setCurrentUser(UserBase user) {
        this.currentUser = user;
    }

    /**
     * 收到或发出一条私信：更新与对方的会话摘要；收到的消息在没打开该会话时计一条未读
     */
    void onMessage(XMessage message) {
        Conversation conversation = obtain(message.targetUid);
        conversation.mTime = message.time;
        if (message instanceof TextMessage) {
            conversation.content = ((TextMessage) message).text;
        } else if (message instanceof ImageMessage) {
            conversation.content = ImConst.PIC_CONTENT;
        }
        UserBase peer = message.fromUser;
        if (peer != null) {
            applyUser(conversation, peer.getAvatar(), peer.getNickname());
            conversation.mystery = peer.isMystery ? 1 : 0;
            conversation.isAnchor = peer.isAnchor;
        }
        boolean chatting = currentUser != null && TextUtils.equals(currentUser.getUid(), message.targetUid);
        if (!message.isSelf && !chatting) {
            conversation.unReadCount++;
        }
        postUpdated(conversation);
        if (listener != null && !message.isSelf && !chatting) {
            listener.onUnreadChanged();
        }
    }

    public synchronized Conversation getConversation(String uid) {
        return find(TYPE_CHAT, uid);
    }

    public synchronized int getUnreadCount(int type, String targetId) {
        Conversation conversation = find(type, targetId);
        return conversation == null ? 0 : conversation.unReadCount;
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Conversation conversation : conversations) {
            total += conversation.unReadCount;
        }
        return total;
    }

    public void clearUnread(long type, String targetId) {
        Conversation conversation;
        synchronized (this) {
            conversation = find((int) type, targetId);
        }
        if (conversation != null && conversation.unReadCount > 0) {
            conversation.unReadCount = 0;
            postUpdated(conversation);
            if (listener != null) {
                listener.onUnreadChanged();
            }
        }
    }

    public void markRead(long type, String targetId) {
        clearUnread(type, targetId);
    }

    public void deleteConversation(int type, String targetId) {
        Conversation removed;
        synchronized (this) {
            removed = find(type, targetId);
            if (removed == null) {
                return;
            }
            conversations.remove(removed);
        }
        ConversationInfoEvent event = new ConversationInfoEvent();
        event.removed = removed;
        EventBusManager.getInstance().getEventBus().post(event);
        if (listener != null) {
            listener.onConversationsChanged();
        }
    }

    public void updateUser(UserBase user) {
        updateUserInfo(user.getUid(), user.getAvatar(), user.getNickname());
    }

    /**
     * 只更新已有会话的对方头像与昵称
     */
    public void updateUserInfo(String uid, String avatar, String nickname) {
        Conversation conversation;
        synchronized (this) {
            conversation = find(TYPE_CHAT, uid);
        }
        if (conversation != null) {
            applyUser(conversation, avatar, nickname);
            postUpdated(conversation);
        }
    }

    public void updateFriendInfoWithMystery(String uid, String avatar, String nickname, int mystery) {
        Conversation conversation;
        synchronized (this) {
            conversation = find(TYPE_CHAT, uid);
        }
        if (conversation != null) {
            applyUser(conversation, avatar, nickname);
            conversation.mystery = mystery;
            postUpdated(conversation);
        }
    }

    /**
     * 把全部私信会话（最近的在前）投给列表
     */
    public void loadConversations() {
        ConversationInfoEvent event = new ConversationInfoEvent();
        synchronized (this) {
            event.conversations = new ArrayList<>(conversations);
        }
        Collections.sort(event.conversations);
        EventBusManager.getInstance().getEventBus().post(event);
    }

    public void refresh() {
        loadConversations();
        if (listener != null) {
            listener.onConversationsChanged();
        }
    }

    private static void applyUser(Conversation conversation, String avatar, String nickname) {
        if (!TextUtils.isEmpty(avatar)) {
            conversation.cover = avatar;
        }
        if (!TextUtils.isEmpty(nickname)) {
            conversation.title = nickname;
        }
    }

    private Conversation find(int type, String targetId) {
        for (Conversation conversation : conversations) {
            if (conversation.type == type && TextUtils.equals(conversation.targetId, targetId)) {
                return conversation;
            }
        }
        return null;
    }

    private synchronized Conversation obtain(String uid) {
        Conversation conversation = find(TYPE_CHAT, uid);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.type = TYPE_CHAT;
            conversation.targetId = uid;
            conversation.userId = uid;
            conversations.add(conversation);
        }
        return conversation;
    }

    private void postUpdated(Conversation conversation) {
        ConversationInfoEvent event = new ConversationInfoEvent();
        event.updated = conversation;
        EventBusManager.getInstance().getEventBus().post(event);
        if (listener != null) {
            listener.onConversationsChanged();
        }
    }
}
