package com.bralefen.imchat.model;

import android.text.SpannableString;

import com.bralefen.detail.gift.model.GiftModel;

/**
 * 私信聊天列表的一行：由一条私信（MessageBean）生成，viewType 决定用哪种条目显示。
 * 提示类条目用 layoutType..position 与 viewType..lineCount 两段标出可点的文字
 */
public class MessageChatEntry {

    /**
     * 图片消息的图片：path 为地址（本地路径或 http 地址），imageJson 为服务器返回的图片信息
     */
    public static class ImageParam {
        public String path;
        public String imageJson;
    }

    /**
     * 送到视频上的礼物所指的视频
     */
    public static class VideoGift {
        public String relateId;
    }

    /**
     * 视频礼物消息里的视频封面
     */
    public static class VideoInfo {
        public String image;
    }

    public int msgId;
    public String messageId;
    public String traceId;
    public String chatId;
    public int msgType;
    public int type;
    public int viewType;
    public int mediaType;
    public int status;
    public int sendState;
    public int sendStatus;
    public boolean outgoing;
    public boolean isSend;
    public boolean isRead;
    public boolean isSelected;

    public String uid;
    public String selfUid;
    public String peerUid;
    public String otherUid;
    public String jumpUid;
    public String otherPic;
    public String avatarLarge;
    public String title;
    public String userInfoText;
    public String displayText;

    public String text;
    public String content;
    public SpannableString spannableContent;
    public String extraJson;
    public String localPath;
    public String emojiKey;
    public String contentUrl;
    public String imageUrl;
    public String thumbUrl;
    public String originalUrl;
    public float thumbWidth;
    public float thumbHeight;
    public ImageParam imageParam;
    /**
     * 图片上传进度，0 到 100
     */
    public int badgeCount;
    public int unreadCount;
    public int readCount;
    public int sortOrder;
    public int layoutType;
    public int position;
    public int lineCount;

    public GiftModel gift;
    public VideoGift videoGift;
    public VideoInfo videoInfo;
    public ImRedPacketBean redPacket;

    /**
     * 毫秒
     */
    public long time;
    public long date;
    public boolean showTime;
    public String timeText;
    public String tag;
}
