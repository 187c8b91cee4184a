package com.bralefen.imchat.newVersion.message;

import com.bralefen.imchat.newVersion.UserBase;
import com.bralefen.user.UserUtils;

/**
 * 私信库里一个会话表的一行。type 0 文字，1 图片，5、6 为按文字显示的提示
 */
public class InnerDbMessage {
    public int id;
    public int type;
    /**
     * 毫秒
     */
    public long mTime;
    public String targetUid;
    public boolean isSelf;
    public int sendStatus;
    public String content;
    public String url;
    public int width;
    public int height;

    /**
     * 会话表名：会话种类与对方 uid
     */
    public static String name(int conversationType, String uid) {
        return "msg_" + conversationType + "_" + uid;
    }

    /**
     * 把这一行的内容填进要显示的消息
     */
    public void bindMessageInfo(XMessage message) {
        message.time = mTime;
        message.targetUid = targetUid;
        message.isSelf = isSelf;
        message.isSend = isSelf;
        message.sendStatus = sendStatus;
        if (isSelf) {
            message.selfUser = new UserBase();
            message.selfUser.setUid(UserUtils.getUserId());
        }
        if (message instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message;
            image.url = url;
            image.content = content;
            image.width = width;
            image.height = height;
        } else if (message instanceof TextMessage) {
            ((TextMessage) message).text = content;
        }
    }
}
