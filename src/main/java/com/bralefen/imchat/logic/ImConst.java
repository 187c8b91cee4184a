package com.bralefen.imchat.logic;

/**
 * 私信模块的常量：分页大小、会话列表里各类消息的摘要文字与提示语
 */
public class ImConst {
    /**
     * 会话列表每页条数
     */
    public static final int SESSION_PAGE_SIZE = 20;
    /**
     * 消息记录每页条数
     */
    public static final int MESSAGE_PAGE_SIZE = 20;

    public static final String EMPTY_TEXT_CONTENT = "[消息]";
    public static final String PIC_CONTENT = "[图片]";
    public static final String AUDIO_CONTENT = "[语音]";
    public static final String GIFT_CONTENT = "[礼物]";
    public static final String REDBAG_CONTENT = "[红包]";
    public static final String imageMessageContent = PIC_CONTENT;

    public static final String NETWORK_ERROR_TIP = "网络错误，请稍后重试";
    public static final String NO_NETWORK_TIP = "网络不可用，请检查网络设置";
    public static final String NETWORK_UNAVAILABLE = NO_NETWORK_TIP;
    public static final String networkUnavailableTip = NO_NETWORK_TIP;
    public static final String blackedTip = "对方已将你拉黑，无法发送消息";
    public static final String sendForbiddenTip = "你已被禁止发送私信";
    public static final String sendRestrictedTip = "对方回复前，你只能发送有限的消息";
    public static final String sendFailedTip = "发送失败";
    public static final String recallUnavailableTip = "消息发出超过两分钟，无法撤回";
}
