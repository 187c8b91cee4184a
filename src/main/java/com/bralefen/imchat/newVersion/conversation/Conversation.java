package com.bralefen.imchat.newVersion.conversation;

import android.text.TextUtils;

/**
 * 消息中心的一个会话：type 1 为私信，其余为各类通知；同一 type 与 targetId 即同一会话。
 * 自然顺序为最近的在前
 */
public class Conversation implements Comparable<Conversation> {
    public int type;
    public String targetId;
    public String userId;
    public String title;
    public String cover;
    public String avator;
    public String content;
    /**
     * 最后一条消息的时间，毫秒
     */
    public long mTime;
    public int unReadCount;
    /**
     * 1 表示对方是神秘人
     */
    public int mystery;
    /**
     * 对方是主播（最近收到的一条私信所带）
     */
    public boolean isAnchor;

    @Override
    public int compareTo(Conversation other) {
        return Long.compare(other.mTime, mTime);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Conversation)) {
            return false;
        }
        Conversation other = (Conversation) o;
        return type == other.type && TextUtils.equals(targetId, other.targetId);
    }

    @Override
    public int hashCode() {
        return 31 * type + (targetId == null ? 0 : targetId.hashCode());
    }
}
