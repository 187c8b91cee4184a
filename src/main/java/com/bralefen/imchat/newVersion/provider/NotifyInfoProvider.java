package com.bralefen.imchat.newVersion.provider;

import android.text.TextUtils;

import com.bralefen.imchat.newVersion.conversation.Conversation;
import com.bralefen.imchat.newVersion.message.OfficialNotifyMessage;
import com.bralefen.manager.EventBusManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通知会话（官方、小助手、点赞、关注、心愿、订单等）的摘要与未读数。每种通知一个会话，
 * 官方通知按发送者分会话；变化投到事件总线并告诉监听者
 */
public class NotifyInfoProvider {

    public interface MyListener {
        void onConversationChanged();

        void onUnreadIncreased();
    }

    /**
     * 官方通知会话的 type
     */
    private static final int TYPE_OFFICIAL = 14;
    private static final String NO_TARGET = "0";
    private static final NotifyInfoProvider instance = new NotifyInfoProvider();

    private final List<Conversation> conversations = new ArrayList<>();
    private MyListener listener;

    public static NotifyInfoProvider getInstance() {
        return instance;
    }

    private NotifyInfoProvider() {
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    /**
     * 更新某种通知会话的摘要与时间，不计未读
     */
    public void updateNotifyInfo(int type, String content, long time) {
        Conversation conversation = obtain(type, NO_TARGET);
        conversation.content = content;
        conversation.mTime = time;
        postUpdated(conversation);
    }

    /**
     * 新到一条通知：更新摘要并计一条未读
     */
    public void onNotifyMessage(int type, String content, long time) {
        Conversation conversation = obtain(type, NO_TARGET);
        conversation.content = content;
        conversation.mTime = time;
        conversation.unReadCount++;
        postUpdated(conversation);
        if (listener != null) {
            listener.onUnreadIncreased();
        }
    }

    /**
     * 官方通知按发送者分会话，更新摘要与发送者信息
     */
    public void updateOfficialNotifyInfo(OfficialNotifyMessage message) {
        Conversation conversation = obtain(TYPE_OFFICIAL, message.sendUid);
        conversation.userId = message.sendUid;
        conversation.title = message.sendUserName;
        conversation.avator = message.sendUserIcon;
        conversation.content = TextUtils.isEmpty(message.title) ? message.content : message.title;
        conversation.mTime = message.mTime;
        postUpdated(conversation);
    }

    /**
     * 新到一条官方通知：更新摘要并计一条未读
     */
    public void onOfficialMessage(OfficialNotifyMessage message) {
        updateOfficialNotifyInfo(message);
        obtain(TYPE_OFFICIAL, message.sendUid).unReadCount++;
        if (listener != null) {
            listener.onUnreadIncreased();
        }
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Conversation conversation : conversations) {
            total += conversation.unReadCount;
        }
        return total;
    }

    public void clearUnread(long type) {
        List<Conversation> changed = new ArrayList<>();
        synchronized (this) {
            for (Conversation conversation : conversations) {
                if (conversation.type == type && conversation.unReadCount > 0) {
                    conversation.unReadCount = 0;
                    changed.add(conversation);
                }
            }
        }
        for (Conversation conversation : changed) {
            postUpdated(conversation);
        }
    }

    public void clearUnread(long type, String targetId) {
        Conversation conversation = find((int) type, targetId);
        if (conversation != null && conversation.unReadCount > 0) {
            conversation.unReadCount = 0;
            postUpdated(conversation);
        }
    }

    public void clearUnreadForTarget(String targetId) {
        clearUnread(TYPE_OFFICIAL, targetId);
    }

    public void markRead(String officialUid) {
        clearUnread(TYPE_OFFICIAL, officialUid);
    }

    public void removeConversation(int type, String targetId) {
        Conversation removed;
        synchronized (this) {
            removed = find(type, targetId);
            if (removed == null) {
                return;
            }
            conversations.remove(removed);
        }
        NotifyConversationEvent event = new NotifyConversationEvent();
        event.removed = removed;
        EventBusManager.getInstance().getEventBus().post(event);
        if (listener != null) {
            listener.onConversationChanged();
        }
    }

    /**
     * 把全部通知会话（最近的在前）投给列表
     */
    public void loadConversations() {
        NotifyConversationEvent event = new NotifyConversationEvent();
        synchronized (this) {
            event.conversations = new ArrayList<>(conversations);
        }
        Collections.sort(event.conversations);
        EventBusManager.getInstance().getEventBus().post(event);
    }

    public void refresh() {
        loadConversations();
        if (listener != null) {
            listener.onConversationChanged();
        }
    }

    private synchronized Conversation find(int type, String targetId) {
        for (Conversation conversation : conversations) {
            if (conversation.type == type && TextUtils.equals(conversation.targetId, targetId)) {
                return conversation;
            }
        }
        return null;
    }

    private synchronized Conversation obtain(int type, String targetId) {
        Conversation conversation = find(type, targetId);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.type = type;
            conversation.targetId = targetId;
            conversations.add(conversation);
        }
        return conversation;
    }

    private void postUpdated(Conversation conversation) {
        NotifyConversationEvent event = new NotifyConversationEvent();
        event.updated = conversation;
        EventBusManager.getInstance().getEventBus().post(event);
        if (listener != null) {
            listener.onConversationChanged();
        }
    }
}
