package com.bralefen.imchat.newVersion.message;

import com.bralefen.main.home.bean.BaseJumpData;

/**
 * 通知类消息（官方、小助手、点赞、关注、心愿等）共有的内容；conversationType 为所在的通知会话
 */
public class NotifyMessage {
    public int conversationType;
    public String selfId;
    public String title;
    public String content;
    /**
     * 毫秒
     */
    public long mTime;
    public String sendUid;
    public String sendUserName;
    public String sendUserIcon;
    public String img;
    public int img_width;
    public int img_height;
    public String jump_json_data;
    public BaseJumpData jump_data;
}
