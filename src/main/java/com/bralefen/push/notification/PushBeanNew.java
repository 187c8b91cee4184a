package com.bralefen.push.notification;

import java.io.Serializable;

/**
 * Serializable push record. The three text fields default to empty strings, and the other
 * references default to null.
 */
public class PushBeanNew implements Serializable {

    public long time;//push时间
    public String title = "";//消息的主标题
    public String text = "";//消息的副标题
    public String subtitle = "";//消息内容文字
    public String url;//消息图片的url
    public String channelId;//消息通知渠道Id
    public int priority;//优先级
    public int type;//消息的类型
    public boolean read;//此条消息是否看过
    public int count;//已推送次数
    public String tag;//推送的标识
    public String action;
    public String imageUrl;//通知栏右边显示的大图
    public Object extra;
    public boolean needPush;//是否弹出通知
    public String userId;//推送相关的用户
    public String nickname;
}
