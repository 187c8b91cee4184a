package com.bralefen.imchat.model;

/**
 * 私信红包消息的内容：发送者、红包 id 与祝福语
 */
public class ImRedPacketBean {
    public String sender;
    public String ts_id;
    public String comment;
}
