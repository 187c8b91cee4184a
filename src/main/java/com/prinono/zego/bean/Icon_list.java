/*
 * Describes one activity icon: its images, link, popup height, countdown text and colour, show and
 * hide times, how long it loops, and whether it is a share or world red packet. The two red packet
 * setters also change loop_duration, so call order matters: calling setShareRedPacket(true) or
 * setWorldRedPacket(true) after setting loop_duration replaces that value. writeToParcel and the
 * Parcel constructor move all twenty-two fields in one fixed order, booleans as single bytes.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Icon_list implements Parcelable {
    public Icon_list() {

    }

    /**
     * 活动id
     */
    public int activity_id;

    /**
     * 统计参数
     */
    public String ad_param;

    /**
     * 活动角标名称
     */
    public String title;

    /**
     * 活动icon图片地址
     */
    public String image;

    /**
     * 活动静态icon图片
     */
    public String default_image;
    /**
     * 跳转地址
     */
    public String url;

    /**
     * 活动请求类型
     */
    public int action_type;

    /**
     * 弹出页面的高度
     */
    public float popup_height;

    /**
     * 倒计时文案
     */
    public String countdown_content;

    /**
     * 描述
     */
    public String content;

    /**
     * 是否显示倒计时
     */
    public boolean countdown;

    /**
     * 字体颜色
     */
    public String font_color;

    /**
     * 活动icon显示和隐藏的时间
     */
    public int start_time;

    /**
     * Paired with start_time; both travel through the parcel as ints, start first.
     */
    public int end_time;

    /**
     * 活动icon显示多久
     */
    public int loop_duration;

    public boolean isHost;

    /**
     * 是否是分享红包
     */
    private boolean isShareRedPacket;

    /**
     * 是否是世界红包
     */
    private boolean isWorldRedPacket;

    /**
     * 分享红包的文案
     */
    private String shareRedPacketText;

    /**
     * 开奖时间格式化
     */
    public String worldRedPacketTimeText;

    /**
     * 是否正开奖中
     */
    public boolean isStart;

    /**
     * Last value in the parcel; a field added after it must be appended in both writeToParcel and
     * the constructor.
     */
    public String worldRedPacketText;

    /**
     * Stores the flag and, only when it is true, overwrites loop_duration with 2147483; passing
     * false clears the flag but leaves loop_duration as it was, e.g. 30 stays 30.
     */
    public void setShareRedPacket(boolean shareRedPacket) {
        isShareRedPacket = shareRedPacket;

        if(isShareRedPacket) {
            this.loop_duration = 2147483;
        }
    }

    public boolean isShareRedPacket() {
        return isShareRedPacket;
    }

    public void setShareRedPacketText(String shareRedPacketText) {
        this.shareRedPacketText = shareRedPacketText;
    }

    public boolean isWorldRedPacket() {
        return isWorldRedPacket;
    }

    /**
     * Same rule as setShareRedPacket: true forces loop_duration to 2147483, false changes only the
     * flag. Both setters write the same value, so setting both flags gives the same duration as
     * setting one.
     */
    public void setWorldRedPacket(boolean isWorldRedPacket) {
        this.isWorldRedPacket = isWorldRedPacket;

        if(isWorldRedPacket){
            this.loop_duration = 2147483;
        }
    }

    public String getShareRedPacketText() {
        return shareRedPacketText;
    }

    @Override
    public String toString() {
        // Lists every field, the private red packet ones included, with strings in single quotes;
        // a null string shows as 'null'.
        return "Icon_list{" +
                "activity_id=" + activity_id +
                ", ad_param='" + ad_param + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", default_image='" + default_image + '\'' +
                ", url='" + url + '\'' +
                ", action_type=" + action_type +
                ", popup_height=" + popup_height +
                ", content='" + content + '\'' +
                ", countdown=" + countdown +
                ", countdown_content='" + countdown_content + '\'' +
                ", font_color='" + font_color + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", loop_duration=" + loop_duration +
                ", isHost=" + isHost +
                ", isStart=" + isStart +
                ", isShareRedPacket=" + isShareRedPacket +
                ", isWorldRedPacket=" + isWorldRedPacket +
                ", shareRedPacketText='" + shareRedPacketText + '\'' +
                ", worldRedPacketText='" + worldRedPacketText + '\'' +
                ", worldRedPacketTimeText='" + worldRedPacketTimeText + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activity_id);
        dest.writeString(this.ad_param);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.url);
        dest.writeInt(this.action_type);
        dest.writeFloat(this.popup_height);
        // Booleans become one byte each, 1 or 0; the reader maps any non-zero byte to true.
        dest.writeByte(this.countdown ? (byte) 1 : (byte) 0);
        dest.writeString(this.countdown_content);
        dest.writeString(this.font_color);
        dest.writeInt(this.start_time);
        dest.writeInt(this.end_time);
        dest.writeInt(this.loop_duration);
        // The parcel order differs from the declaration order: default_image and content are
        // written after loop_duration rather than next to image, and the constructor mirrors that
        // exact sequence.
        dest.writeString(this.default_image);
        dest.writeString(this.content);
        dest.writeByte(this.isHost ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isStart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShareRedPacket ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isWorldRedPacket ? (byte) 1 : (byte) 0);
        dest.writeString(this.shareRedPacketText);
        dest.writeString(this.worldRedPacketTimeText);
        dest.writeString(this.worldRedPacketText);
    }

    protected Icon_list(Parcel in) {
        this.activity_id = in.readInt();
        this.ad_param = in.readString();
        this.title = in.readString();
        this.image = in.readString();
        this.url = in.readString();
        this.action_type = in.readInt();
        this.popup_height = in.readFloat();
        this.countdown = in.readByte() != 0;
        this.countdown_content = in.readString();
        this.font_color = in.readString();
        this.start_time = in.readInt();
        this.end_time = in.readInt();
        // Read straight from the parcel without going through the red packet setters, so a
        // parcelled copy keeps whatever loop_duration was written.
        this.loop_duration = in.readInt();
        this.default_image = in.readString();
        this.content = in.readString();
        this.isHost = in.readByte() != 0;
        this.isStart = in.readByte() != 0;
        this.isShareRedPacket = in.readByte() != 0;
        this.isWorldRedPacket = in.readByte() != 0;
        this.shareRedPacketText = in.readString();
        this.worldRedPacketTimeText = in.readString();
        this.worldRedPacketText = in.readString();
    }

    public static final Creator<Icon_list> CREATOR = new Creator<Icon_list>() {
        public Icon_list parseParcel(Parcel source) {
            return new Icon_list(source);
        }

        public Icon_list[] newArrayOf(int size) {
            return new Icon_list[size];
        }

        @Override
        public Icon_list createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Icon_list[] newArray(int size) {
            return newArrayOf(size);
        }
    };
}
