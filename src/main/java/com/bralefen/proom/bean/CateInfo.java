/*
 * A Parcelable pair of id and name strings, written and read back in that order.
 */
package com.bralefen.proom.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 信息：id、名字
 */

public class CateInfo implements Parcelable{

    public String id;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    public CateInfo() {
    }

    /**
     * Reads id before name, as writeToParcel writes them; swapping one side would exchange the two
     * values.
     */
    protected CateInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    /**
     * Needs both strings non-empty: id "7" with an empty name is invalid, and so is a null id.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(id) || TextUtils.isEmpty(name));
    }

    public static final Parcelable.Creator<CateInfo> CREATOR = new Parcelable.Creator<CateInfo>() {
        @Override
        public CateInfo createFromParcel(Parcel source) {
            return new CateInfo(source);
        }

        @Override
        public CateInfo[] newArray(int size) {
            return new CateInfo[size];
        }
    };
}
