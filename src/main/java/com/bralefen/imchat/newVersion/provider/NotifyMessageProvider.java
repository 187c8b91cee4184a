package com.bralefen.imchat.newVersion.provider;

import com.bralefen.imchat.newVersion.message.NotifyMessage;
import com.bralefen.imchat.newVersion.message.OfficialNotifyMessage;
import com.bralefen.imchat.newVersion.message.PraiseMessage;
import com.bralefen.imchat.newVersion.message.SecretaryNotifyMessage;
import com.bralefen.imchat.newVersion.message.SubscribeMessage;
import com.bralefen.imchat.newVersion.message.WishSendMessage;
import com.bralefen.imchat.newVersion.message.WishSetMessage;
import com.bralefen.manager.EventBusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 本次运行中收到的通知消息，按种类取出（新的在前），新到的一条同时投到事件总线
 */
public class NotifyMessageProvider {
    private static final NotifyMessageProvider instance = new NotifyMessageProvider();

    private final List<NotifyMessage> messages = new ArrayList<>();

    public static NotifyMessageProvider getInstance() {
        return instance;
    }

    private NotifyMessageProvider() {
    }

    public synchronized void addMessage(NotifyMessage message) {
        messages.add(0, message);
    }

    /**
     * 保存并通知正在显示的通知列表
     */
    public void postMessage(NotifyMessage message) {
        addMessage(message);
        NotifyMessageEvent event = new NotifyMessageEvent();
        event.message = message;
        EventBusManager.getInstance().getEventBus().post(event);
    }

    public List<OfficialNotifyMessage> getOfficialMessages(long before, String targetId) {
        List<OfficialNotifyMessage> result = new ArrayList<>();
        for (OfficialNotifyMessage message : ofType(OfficialNotifyMessage.class)) {
            if ((before <= 0 || message.mTime < before)
                    && (targetId == null || targetId.equals(message.sendUid))) {
                result.add(message);
            }
        }
        return result;
    }

    public List<NotifyMessage> getSecretaryMessages() {
        return new ArrayList<NotifyMessage>(ofType(SecretaryNotifyMessage.class));
    }

    public List<PraiseMessage> getPraiseMessages() {
        return ofType(PraiseMessage.class);
    }

    public List<SubscribeMessage> getSubscribeMessages() {
        return ofType(SubscribeMessage.class);
    }

    public List<WishSetMessage> getWishSetMessages() {
        return ofType(WishSetMessage.class);
    }

    public List<WishSendMessage> getWishSendMessages() {
        return ofType(WishSendMessage.class);
    }

    private synchronized <T extends NotifyMessage> List<T> ofType(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (NotifyMessage message : messages) {
            if (type.isInstance(message)) {
                result.add(type.cast(message));
            }
        }
        return result;
    }
}
