/*
 * Describes a gift by name, id and icon address and packs it into an Android Parcel as three
 * strings. The constructor reads the strings back in the same order, and CREATOR is how the
 * platform rebuilds a gift.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

public class Gift implements Parcelable {
    public String giftname;//礼物名称
    public String giftid;//礼物id
    public String gifticon;//礼物图标图片url

    /**
     * The only constructor is protected and reads from a Parcel; CREATOR calls it.
     */
    protected Gift(Parcel in) {
        giftname = in.readString();
        giftid = in.readString();
        gifticon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(giftname);
        dest.writeString(giftid);
        dest.writeString(gifticon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
