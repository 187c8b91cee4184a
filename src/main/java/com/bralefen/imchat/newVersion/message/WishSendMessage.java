package com.bralefen.imchat.newVersion.message;

/**
 * 有人送出了你心愿单上的礼物
 */
public class WishSendMessage extends NotifyMessage {
    public String user_id;
    public String nick_name;
    public String avatar;
    public String user_type;
    /**
     * 1 表示神秘人
     */
    public int is_mystery;
}
