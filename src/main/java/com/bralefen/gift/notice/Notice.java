/*
 * Carries one notice's display and routing data as public fields and moves it between components
 * as a Parcelable. writeToParcel and the Parcel constructor must list the same fields in the same
 * order, since the parcel stores no field names. giftBean is not written, so a notice read back
 * from a parcel has it null. Equality and hash code use only jumpUrl, so two notices whose jumpUrl
 * is equal or null compare equal whatever their type or text.
 */
package com.bralefen.gift.notice;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.GiftBean;

public class Notice implements Parcelable{

    /**
     * Type that NoticeProvider gives live announcements; HotTipNoticeView does not accept it.
     */
    public static final int TYPE_LIVE_ANNOUNCE = -100;

    public int type;
    public int rank_type;
    public String text;
    public String chatBean;

    /**
     * Rank position; HotTipNoticeView uses the default background when it is 10 or less.
     */
    public int position;

    public AuchorBean sender;
    public String fontColor;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.rank_type);
        dest.writeString(this.text);
        dest.writeInt(this.position);
        dest.writeParcelable(this.sender, flags);
        dest.writeInt(this.rank);
        dest.writeString(this.worldMessage);
        dest.writeParcelable(this.receiver, flags);
        dest.writeString(this.giftname);
        dest.writeString(this.icon);
        dest.writeString(this.worldHeadIcon);
        dest.writeString(this.worldBackground);
        dest.writeString(this.worldTitle);
        dest.writeString(this.worldDesc);
        dest.writeString(this.worldIcon);
        dest.writeFloat(this.worldDuration);
        dest.writeString(this.feedid);
        dest.writeString(this.hostUid);
        dest.writeByte(this.isRedPackage ? (byte) 1 : (byte) 0);
        dest.writeString(this.worldRedPackageUserName);
        dest.writeString(this.worldRedPackageCount);
        dest.writeString(this.worldRedPackageContent);
        dest.writeString(this.worldRedPackageUserIcon);
        dest.writeString(this.chatBean);
        dest.writeString(this.fontColor);
        dest.writeString(this.jumpUrl);
    }

    /**
     * Returns null when there is no sender, otherwise whatever the sender's getUid returns.
     */
    public String getSenderId() {
        if (sender != null) {
            return sender.getUid();
        }

        return null;
    }

    /**
     * Reads in exactly the order writeToParcel writes; both AuchorBean fields load with that
     * class's class loader.
     */
    protected Notice(Parcel in) {
        this.type = in.readInt();
        this.rank_type = in.readInt();
        this.text = in.readString();
        this.position = in.readInt();
        this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.rank = in.readInt();
        this.worldMessage = in.readString();
        this.receiver = in.readParcelable(AuchorBean.class.getClassLoader());
        this.giftname = in.readString();
        this.icon = in.readString();
        this.worldHeadIcon = in.readString();
        this.worldBackground = in.readString();
        this.worldTitle = in.readString();
        this.worldDesc = in.readString();
        this.worldIcon = in.readString();
        this.worldDuration = in.readFloat();
        this.feedid = in.readString();
        this.hostUid = in.readString();
        // Any non-zero byte reads as true.
        this.isRedPackage = in.readByte() != 0;
        this.worldRedPackageUserName = in.readString();
        this.worldRedPackageCount = in.readString();
        this.worldRedPackageContent = in.readString();
        this.worldRedPackageUserIcon = in.readString();
        this.chatBean = in.readString();
        this.fontColor = in.readString();
        this.jumpUrl = in.readString();
    }

    /**
     * Factory the platform uses to rebuild single notices and arrays of them from a parcel.
     */
    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel source) {
            return new Notice(source);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };

    /**
     * Leaves every field at its default, e.g. type 0, position 0 and worldDuration 0.
     */
    public Notice() {
    }

    public String jumpUrl;

    public int rank; // 排名

    public String worldMessage;
    public AuchorBean receiver;
    public String giftname;
    public String icon;
    public String worldHeadIcon;
    public String worldBackground;
    public String worldTitle;
    public String worldDesc;
    public String worldIcon;
    /**
     * Display time in seconds; HotTipNoticeView uses it only when it is above 0.5.
     */
    public float worldDuration;
    public String feedid;
    public String hostUid;
    public boolean isRedPackage;
    public String worldRedPackageUserName;
    public String worldRedPackageCount;
    public String worldRedPackageContent;
    public String worldRedPackageUserIcon;

    public GiftBean giftBean;

    /**
     * Requires the exact same class, so a subclass instance never equals a plain Notice even when
     * their jumpUrl values match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Notice notice = (Notice) o;

        return jumpUrl != null ? jumpUrl.equals(notice.jumpUrl) : notice.jumpUrl == null;

    }

    @Override
    public int hashCode() {
        return jumpUrl != null ? jumpUrl.hashCode() : 0;
    }
}
