/*
 * Holds one decoded chat event for a live room and reuses instances through a synchronized pool of
 * five. Callers get an instance from obtain, fill its public fields, and hand it back with
 * recycle, which clears every field before returning it to the pool.
 */
package com.bralefen.push.bean;

import android.support.v4.util.Pools;

import com.bralefen.utils.LivingLog;

public class ChatEventMessage {
    /**
     * Shared by all threads; once five instances are pooled, further released ones are simply
     * dropped.
     */
    private static final Pools.SynchronizedPool<ChatEventMessage> pool =
            new Pools.SynchronizedPool<ChatEventMessage>(5);
    public int action = 0;
    public long recordId;
    public String roomId;
    public String sendUserId;
    /**
     * 当前直播间的观看人数
     */
    public int totalNum;
    public String errmsg;
    /**
     * 消息统一正常是0，错误不为0.
     */
    public int errno;
    public Object content;
    public long createTime;

    private ChatEventMessage() {
    }

    public static ChatEventMessage obtain() {
        ChatEventMessage msg = pool.acquire();
        if (msg == null) {
            return new ChatEventMessage();
        }
        return msg;
    }

    @Override
    public String toString() {
        return "ChatEventMessage{" +
                "action=" + action +
                ", roomId='" + roomId + '\'' +
                ", sendUserId='" + sendUserId + '\'' +
                ", totalNum=" + totalNum +
                ", errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", content=" + content +
                ", _id=" + recordId +
                ", createtime=" + createTime +
                '}';
    }

    /**
     * After this call the instance may come back from a later obtain, so the caller must drop its
     * reference. Recycling an instance already in the pool makes release throw, and the catch only
     * prints it.
     */
    public void recycle() {
        action = 0;
        roomId = null;
        sendUserId = null;
        totalNum = 0;
        errno = 0;
        errmsg = null;
        content = null;
        recordId = 0;
        createTime = 0;
        try {
            pool.release(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LivingLog.log("ChatEventMessage", "ChatEventMessage gc ");
    }
}
