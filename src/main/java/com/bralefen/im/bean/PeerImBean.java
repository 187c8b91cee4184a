package com.bralefen.im.bean;

/**
 * 单聊、全局群与 JS 群的 IM 消息，交给 PeerMessageWrapper 解析为推送
 */
public class PeerImBean extends IMSdkBean {
}
