package com.bralefen.imchat.newVersion.message;

/**
 * 关注的用户设置了心愿单
 */
public class WishSetMessage extends NotifyMessage {
    public String user_id;
    public String nick_name;
    public String avatar;
    public String user_type;
    /**
     * 1 表示神秘人
     */
    public int is_mystery;
}
