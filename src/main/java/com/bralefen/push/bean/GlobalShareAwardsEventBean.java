package com.bralefen.push.bean;

/**
 * 分享奖励条事件：由分享奖励推送生成，交给各页面的奖励条显示
 */
public class GlobalShareAwardsEventBean {
    public String type;
    public String url;
    public String text;
}
