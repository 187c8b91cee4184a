package com.bralefen.im.bean;

/**
 * 一条 IM 自定义消息：TimConnection 按会话填入类型、群 id、内容和时间后分发
 */
public class IMSdkBean {
    /**
     * 1 聊天室群消息，2 单聊或全局群消息，3 JS 群消息
     */
    public int type;
    public String groupId;
    public String content;
    /**
     * 服务器发送时间，毫秒
     */
    public long sendTime;
    /**
     * 按时间差校正后的本地接收时间，毫秒
     */
    public long localTime;
}
