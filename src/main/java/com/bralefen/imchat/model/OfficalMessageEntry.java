package com.bralefen.imchat.model;

/**
 * 官方消息列表的一条：viewType 1 为视频卡片，0 为文字卡片
 */
public class OfficalMessageEntry {
    public int viewType;
    public int innertype;
    public int status;
    public String title;
    public String contents;
    public String mText;
    public String scheme;
    public String cover;
    public String showTime;
}
