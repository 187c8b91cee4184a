/*
 * Builds the in-memory text message that the group chat shows, either from a server
 * GroupMessageBean or from text the local user has just typed. Both factories fix type 0 (text)
 * and conversationType 2. They return null for empty text, so callers must check for null.
 * Received messages take their sender from the bean, while local ones take it from UserUtils.
 */
package com.bralefen.yuewan.message.chat.message;

import android.text.TextUtils;

import com.bralefen.bean.NewNobleBean;
import com.bralefen.imchat.newVersion.UserBase;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.message.chat.group.Bean.GroupMessageBean;

import java.io.Serializable;

public class CommonMessage implements Serializable {
    public String msgId = "";
    public long mTime;
    public int readStatus;
    public int sendStatus;
    public UserBase fromUser;
    public int type;//0:text
    public String text;
    public int conversationType;
    public String headline_id;
    public boolean showTime;
    public NewNobleBean new_noble;

    /**
     * Needs fromUser to be non-null. Both factories always set it.
     */
    public boolean isSelf() {
        return TextUtils.equals(fromUser.getUid(), UserUtils.getUid());
    }

    /**
     * Returns null when getContent is empty, which covers missing content and non-text content
     * types. If sender is null, fromUser stays a blank UserBase and isSelf compares a missing uid.
     */
    public static CommonMessage obtainMessage(GroupMessageBean bean) {
        if (TextUtils.isEmpty(bean.getContent())) return null;
        CommonMessage commonMessage = new CommonMessage();
        commonMessage.type = 0;
        commonMessage.text = bean.getContent();
        commonMessage.conversationType = 2;
        commonMessage.fromUser = new UserBase();
        commonMessage.msgId = bean.msg_id;
        commonMessage.headline_id = bean.headline_id;
        commonMessage.mTime = bean.time;
        if (bean.sender != null) {
            commonMessage.fromUser.setUid(bean.sender.uid);
            commonMessage.fromUser.setAvatar(bean.sender.avatar);
            commonMessage.fromUser.setNickname(bean.sender.nickname);
            commonMessage.fromUser.level = bean.sender.level;
        }
        // A received message is marked read and sent (1). obtainLocalMessage uses sendStatus 0
        // instead.
        commonMessage.readStatus = 1;
        commonMessage.sendStatus = 1;
        commonMessage.new_noble = bean.new_noble;
        return commonMessage;
    }

    /**
     * The time is the current clock. Sender fields come from the logged-in user, and new_noble is
     * not filled.
     */
    public static CommonMessage obtainLocalMessage(String msg) {
        if (TextUtils.isEmpty(msg)) return null;
        CommonMessage commonMessage = new CommonMessage();
        commonMessage.type = 0;
        commonMessage.text = msg;
        commonMessage.conversationType = 2;
        commonMessage.mTime = System.currentTimeMillis();
        commonMessage.fromUser = new UserBase();
        commonMessage.msgId = String.valueOf("");
        commonMessage.fromUser.setUid(UserUtils.getUid());
        commonMessage.fromUser.setAvatar(UserUtils.getAvatar());
        commonMessage.fromUser.setNickname(UserUtils.getNickname());
        commonMessage.fromUser.verifiedType = UserUtils.getVerifiedType();
        commonMessage.fromUser.level = UserUtils.getLevel();
        commonMessage.readStatus = 1;
        commonMessage.sendStatus = 0;
        return commonMessage;
    }
}
