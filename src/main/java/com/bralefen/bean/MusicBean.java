package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 正在播放的音乐：地址、播放位置和时长（秒），以及播放者
 */
public class MusicBean implements Parcelable {

    private String origin;
    private int offset;
    private int duration;
    private String uid;
    private String avatar;

    public MusicBean() {
    }

    public String getOrigin() {
        return origin;
    }

    public int getOffset() {
        return offset;
    }

    public int getDuration() {
        return duration;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.origin);
        dest.writeInt(this.offset);
        dest.writeInt(this.duration);
        dest.writeString(this.uid);
        dest.writeString(this.avatar);
    }

    protected MusicBean(Parcel in) {
        this.origin = in.readString();
        this.offset = in.readInt();
        this.duration = in.readInt();
        this.uid = in.readString();
        this.avatar = in.readString();
    }

    public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
        @Override
        public MusicBean createFromParcel(Parcel source) {
            return new MusicBean(source);
        }

        @Override
        public MusicBean[] newArray(int size) {
            return new MusicBean[size];
        }
    };
}
