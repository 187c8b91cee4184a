/*
 * Carries a live-room id and cover image through Android Parcels, writing and reading the two
 * strings in one fixed order.
 */
package com.bralefen.yuewan.dynamic.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicStreamLive implements Parcelable {
    public String liveid;
    public String cover;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other swaps liveid and cover.
     */
    protected DynamicStreamLive(Parcel in) {
        liveid = in.readString();
        cover = in.readString();
    }

    public static final Creator<DynamicStreamLive> CREATOR = new Creator<DynamicStreamLive>() {
        @Override
        public DynamicStreamLive createFromParcel(Parcel in) {
            return new DynamicStreamLive(in);
        }

        @Override
        public DynamicStreamLive[] newArray(int size) {
            return new DynamicStreamLive[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(liveid);
        dest.writeString(cover);
    }
}
