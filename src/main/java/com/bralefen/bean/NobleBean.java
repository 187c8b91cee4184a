/*
 * Holds an id, a mystery id and a mystery_online flag, and parcels them as two strings followed by
 * one byte. The last two fields are declared after CREATOR, but the write and read order is still
 * id, mystery_id, mystery_online.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NobleBean implements Parcelable {
    public NobleBean(){}

    public String id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.mystery_id);
        // The flag is stored as byte 1 or 0, and the Parcel constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.mystery_online ? (byte) 1 : (byte) 0);
    }

    protected NobleBean(Parcel in) {
        this.id = in.readString();
        this.mystery_id = in.readString();
        this.mystery_online = in.readByte() != 0;
    }

    public static final Creator<NobleBean> CREATOR = new Creator<NobleBean>() {
        @Override
        public NobleBean createFromParcel(Parcel source) {
            return new NobleBean(source);
        }

        @Override
        public NobleBean[] newArray(int size) {
            return new NobleBean[size];
        }
    };

    public String mystery_id;
    public boolean mystery_online;
}
