package com.bralefen.imchat.newVersion.provider;

import com.bralefen.bean.AuchorBean;
import com.bralefen.db.MessageDbManager;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.imchat.newVersion.message.ImageMessage;
import com.bralefen.imchat.newVersion.message.InnerDbMessage;
import com.bralefen.imchat.newVersion.message.TextMessage;
import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;

import java.util.List;

/**
 * 私信消息的出入口：收到与保存的消息投给打开的私信页并更新会话；发送交给私信接口。
 * 另为资料编辑页暂存一个要带过去的主播
 */
public class ChatInfoProvider {

    public interface MyListener {
        void onMessageReceived(XMessage message);
    }

    private static final ChatInfoProvider instance = new ChatInfoProvider();

    private MyListener listener;
    private AuchorBean anchor;

    public static ChatInfoProvider getInstance() {
        return instance;
    }

    private ChatInfoProvider() {
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    /**
     * 一条消息到达会话（收到的，或自己发出后由服务器确认的）
     */
    public void onMessageReceived(XMessage message) {
        // 私信库记录随之存下（新消息得到 id）或更新状态，再投给按 MessageBean 收的私信页
        if (message.bean != null) {
            DbManager.getInstance().saveOrUpdate(message.bean);
            EventBusManager.getInstance().getEventBus().post(message.bean.clone());
        }
        // 自己发出的消息在发送前与服务器回复后各报一次（traceId 相同）：有了结果（成功或失败）时存进会话表一次
        if (message.isSelf && message.sendStatus != 0) {
            insertHistory(message);
        }
        postToChat(message);
        if (listener != null) {
            listener.onMessageReceived(message);
        }
    }

    /**
     * 长连接送来的一条私信（收到的，或自己在别处发出的）：存进两个私信页读历史的库，并作为收到的消息投给打开的私信页
     */
    public void saveMessage(XMessage message) {
        // 私信库记录存下（得到 id），再投给按 MessageBean 收的私信页
        if (message.bean != null) {
            DbManager.getInstance().saveOrUpdate(message.bean);
            EventBusManager.getInstance().getEventBus().post(message.bean.clone());
        }
        insertHistory(message);
        postToChat(message);
    }

    /**
     * 删掉一条私信：从私信页读历史的会话表删去，并作为 saved 投给打开的私信页，由它从列表移走
     */
    public void deleteMessage(XMessage message) {
        boolean image = message instanceof ImageMessage;
        MessageDbManager.getInstance().delete(InnerDbMessage.name(1, message.targetUid),
                "mTime = ? AND isSelf = ? AND " + (image ? "url" : "content") + " = ?", String.valueOf(message.time),
                message.isSelf ? "1" : "0", image ? ((ImageMessage) message).url : ((TextMessage) message).text);
        ChatInfoEvent event = new ChatInfoEvent();
        event.saved = message;
        EventBusManager.getInstance().getEventBus().post(event);
    }

    /**
     * 更新会话列表，并作为收到的消息投给打开的私信页
     */
    private void postToChat(XMessage message) {
        ConversationInfoProvider.getInstance().onMessage(message);
        ChatInfoEvent event = new ChatInfoEvent();
        event.received = message;
        event.updated = ConversationInfoProvider.getInstance().getConversation(message.targetUid);
        EventBusManager.getInstance().getEventBus().post(event);
    }

    /**
     * 存进私信页读历史的会话表
     */
    private void insertHistory(XMessage message) {
        InnerDbMessage row = new InnerDbMessage();
        row.type = message.classType;
        row.mTime = message.time;
        row.targetUid = message.targetUid;
        row.isSelf = message.isSelf;
        row.sendStatus = message.sendStatus;
        if (message instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message;
            row.url = image.url;
            row.content = image.content;
            row.width = image.width;
            row.height = image.height;
        } else if (message instanceof TextMessage) {
            row.content = ((TextMessage) message).text;
        }
        MessageDbManager.getInstance().insert(InnerDbMessage.name(1, message.targetUid), row);
    }

    /**
     * 发送一条文字消息；图片消息交给 sendMessages
     */
    public void sendMessage(XMessage message) {
        if (message instanceof TextMessage) {
            ImApi.getInstance().sendText(message.targetUid, ((TextMessage) message).text, false);
        } else if (message instanceof ImageMessage) {
            ImageMsgDealing.getInstance().sendImage(message.targetUid, ((ImageMessage) message).url, false);
        }
    }

    public void sendMessages(List<? extends XMessage> messages) {
        for (XMessage message : messages) {
            sendMessage(message);
        }
    }

    /**
     * 群聊发出一条文字后，让会话列表刷新
     */
    public void onSaveResult(String content) {
        ConversationInfoProvider.getInstance().refresh();
    }

    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
    }

    /**
     * 取出暂存的主播并清掉
     */
    public AuchorBean consumeAnchor() {
        AuchorBean result = anchor;
        anchor = null;
        return result;
    }
}
