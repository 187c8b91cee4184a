package com.bralefen.imchat.newVersion.message;

/**
 * 新的关注者
 */
public class SubscribeMessage extends NotifyMessage {
    public String fan_user_id;
    public String fan_nick_name;
    public String fan_avatar;
    public String fan_user_type;
}
