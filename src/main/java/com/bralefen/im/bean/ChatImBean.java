package com.bralefen.im.bean;

/**
 * 聊天室（派对房）群的 IM 消息，groupId 即房间号，交给 ProomImSupport 解析
 */
public class ChatImBean extends IMSdkBean {
}
