package com.bralefen.imchat.newVersion.message;

/**
 * 动态被点赞：点赞的用户与被赞的动态
 */
public class PraiseMessage extends NotifyMessage {
    public String praise_user_id;
    public String praise_nick_name;
    public String praise_avatar;
    public String praise_user_type;
    public String moment_id;
    public String moment_image;
}
