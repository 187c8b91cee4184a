package com.bralefen.imchat.newVersion.message;

import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.newVersion.UserBase;

/**
 * 私信会话里的一条消息。classType 0 文字，1 图片；contentType 0 为可复制的普通文字。
 * sendStatus 0 发送中，1 成功，2 失败
 */
public class XMessage {
    public int classType;
    public int contentType;
    public boolean isSelf;
    public boolean isSend;
    public int sendStatus;
    /**
     * 毫秒
     */
    public long time;
    public boolean showTime;
    public UserBase user;
    public UserBase selfUser;
    public UserBase fromUser;
    public String messageId;
    public String traceId;
    public String targetUid;
    /**
     * 生成它的私信库记录，没有时为 null
     */
    public MessageBean bean;

    /**
     * 由私信库的一条记录生成：图片消息为 ImageMessage，其余为 TextMessage；记录的 uid 为对方
     *
     * @param isSelf 是否自己发出
     */
    public static XMessage fromMessageBean(MessageBean bean, boolean isSelf) {
        XMessage message;
        if (bean.getType() == MessageBean.TYPE_IMAGE) {
            ImageMessage image = new ImageMessage();
            // url1 is the picked file's path, or once uploaded (and when received) the file JSON
            image.url = ImApi.getInstance().getOriginalUrl(bean.getUrl1());
            image.content = bean.getContent();
            message = image;
        } else {
            TextMessage text = new TextMessage();
            text.text = bean.getContent();
            message = text;
        }
        message.isSelf = isSelf;
        message.isSend = bean.isOutgoing();
        message.time = bean.getDate();
        message.sendStatus = bean.getStatus() == MessageBean.STATUS_SUCCESS ? 1
                : bean.getStatus() == MessageBean.STATUS_FAIL ? 2 : 0;
        message.messageId = bean.getMessageid();
        message.traceId = bean.getTraceid();
        message.targetUid = bean.getUid();
        message.bean = bean;
        if (isSelf) {
            UserBase self = new UserBase();
            self.setUid(bean.getOwner());
            message.selfUser = self;
        } else {
            UserBase peer = new UserBase();
            peer.setUid(bean.getUid());
            peer.setNickname(bean.getUsername());
            peer.setAvatar(bean.getAvatar());
            peer.isMystery = bean.isMystery;
            peer.isAnchor = bean.isAnchor();
            message.fromUser = peer;
        }
        return message;
    }

    /**
     * 同一条消息：traceId 相同（发出的消息在服务器回复前后各上报一次，traceId 不变）；没有 traceId 的只等于自己
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof XMessage && traceId != null && traceId.equals(((XMessage) o).traceId);
    }

    @Override
    public int hashCode() {
        return traceId != null ? traceId.hashCode() : System.identityHashCode(this);
    }
}
