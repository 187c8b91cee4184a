/*
 * Holds a room's id, name, cover, background image, a live status string, a tag list and a
 * tag_is_checkbox flag, and parcels them in declaration order. The two status checks compare
 * live_status with fixed words.
 */
package com.bralefen.proom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProomInfo implements Parcelable {
    public String prid;
    public String cover;
    public String prname;
    public String bg_img;
    public String live_status; // living / offline
    public List<String> tags;//标签列表
    public boolean tag_is_checkbox; //标签属性字段

    public ProomInfo() {}

    /**
     * The comparison ignores case, so "LIVING" counts. A null live_status, or any other word,
     * makes both isLiving and isOffline false.
     */
    public boolean isLiving() {
        return "living".equalsIgnoreCase(live_status);
    }

    public boolean isOffline() {
        return "offline".equalsIgnoreCase(live_status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.prid);
        dest.writeString(this.cover);
        dest.writeString(this.prname);
        dest.writeString(this.bg_img);
        dest.writeString(this.live_status);
        dest.writeStringList(this.tags);
        // The boolean is written as one byte, 1 or 0, and the Parcel constructor reads any
        // non-zero byte as true.
        dest.writeByte(this.tag_is_checkbox ? (byte) 1 : (byte) 0);
    }

    protected ProomInfo(Parcel in) {
        this.prid = in.readString();
        this.cover = in.readString();
        this.prname = in.readString();
        this.bg_img = in.readString();
        this.live_status = in.readString();
        this.tags = in.createStringArrayList();
        this.tag_is_checkbox = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ProomInfo> CREATOR = new Parcelable.Creator<ProomInfo>() {
        @Override
        public ProomInfo createFromParcel(Parcel source) {
            return new ProomInfo(source);
        }

        @Override
        public ProomInfo[] newArray(int size) {
            return new ProomInfo[size];
        }
    };
}
