package com.bralefen.imchat.newVersion.message;

/**
 * 图片消息：url 为图片地址（发送前为本地路径），width 与 height 为原图尺寸
 */
public class ImageMessage extends XMessage {
    public String url;
    public String content;
    public int width;
    public int height;

    public ImageMessage() {
        classType = 1;
    }
}
