/*
 * Parcelable singer record with three strings (id, name and icon), each of which may be null.
 */
package com.bralefen.kmusic.bean.search;

import android.os.Parcel;
import android.os.Parcelable;

public class Singer implements Parcelable {
    public String singerid;
    public String name;
    public String icon;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(singerid);
        dest.writeString(name);
        dest.writeString(icon);
    }

    public Singer() {
    }

    /**
     * Reads singerid, name and icon in the order writeToParcel wrote them. Swapping two lines on
     * one side silently swaps the values.
     */
    protected Singer(Parcel in) {
        singerid = in.readString();
        name = in.readString();
        icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Songs passes this CREATOR to createTypedArrayList to rebuild its singer list.
     */
    public static final Creator<Singer> CREATOR = new Creator<Singer>() {
        @Override
        public Singer createFromParcel(Parcel in) {
            return new Singer(in);
        }

        @Override
        public Singer[] newArray(int size) {
            return new Singer[size];
        }
    };
}
