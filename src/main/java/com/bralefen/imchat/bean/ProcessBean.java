package com.bralefen.imchat.bean;

/**
 * 图片消息上传进度：已上传 progress / 共 total 字节；error 不为空表示上传出错
 */
public class ProcessBean {
    public int messageId;
    public long total;
    public long progress;
    public String uid;
    public String error;

    public ProcessBean(int messageId, long total, long progress, String uid, String error) {
        this.messageId = messageId;
        this.total = total;
        this.progress = progress;
        this.uid = uid;
        this.error = error;
    }
}
