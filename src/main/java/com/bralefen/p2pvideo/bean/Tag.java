package com.bralefen.p2pvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 1v1 视频的技能标签或评价标签
 */
public class Tag implements Parcelable {

    public String id;
    public String name;
    public String num;

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.num);
    }

    public Tag() {
    }

    protected Tag(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.num = in.readString();
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
