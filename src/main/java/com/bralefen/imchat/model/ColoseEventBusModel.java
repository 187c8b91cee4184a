package com.bralefen.imchat.model;

/**
 * 关闭私信相关页面的事件；type 1 表示全部关闭
 */
public class ColoseEventBusModel {
    public int type;
}
