/*
 * Holds one bullet-comment entry: its sender and display text, plus the inputs (type, chatType,
 * giftLevel, songId, receiver and the video fields) that FlyItemView uses to pick a style and
 * wording and that FlyManager uses to pick a waiting queue.
 */
package com.bralefen.detail.fly;

import com.bralefen.bean.AuchorBean;

public class FlyItem {
    public static final int TYPE_LEVEL_UP = -1;
    public static final int TYPE_RANKING = -2;
    public static final int TYPE_FANS_GROUP = -3;

    public AuchorBean sender;
    public String text;
    public int type;//TYPE_LEVEL_UP 升级, TYPE_RANKING 排名, TYPE_FANS_GROUP 粉丝团，这些类型使用特殊样式
    public int chatType;
    public int giftLevel;
    public int songId;
    public String url;
    public String videoId;
    public String coverUrl;
    public AuchorBean receiver;

    /**
     * type stays at 0 here, so FlyItemView styles the item by chatType, giftLevel and songId
     * instead of the fixed special look.
     */
    public FlyItem(String text, AuchorBean sender) {
        this.text = text;
        this.sender = sender;
    }

    public FlyItem(String text, AuchorBean sender, int type) {
        this.text = text;
        this.sender = sender;
        this.type = type;
    }

    @Override
    public String toString() {
        return "FlyItem{" +
                "sender=" + sender +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", chatType=" + chatType +
                ", url='" + url + '\'' +
                '}';
    }
}
