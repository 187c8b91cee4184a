package com.bralefen.imchat.model;

/**
 * 图片消息上传完成：urlJson 为缩略图，urlJson1 为原图
 */
public class ChatImageMgUpdateBean {
    public int messgeID;
    public String urlJson;
    public String urlJson1;
}
