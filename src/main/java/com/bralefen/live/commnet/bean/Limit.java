/*
 * Holds an order integer and a level integer and parcels the two. It also defines four int
 * constants, NONE, ALL, LEVEL and FANS, with the values 0 to 3.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Limit implements Parcelable {
    public static final int NONE = 0;
    public static final int ALL = 1;
    public static final int LEVEL = 2;
    public static final int FANS = 3;

    public int limit_order;
    public int limit_level;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new Limit has both fields at 0, which equals NONE. The Parcel constructor reads the
        // order first and the level second, matching this write order.
        dest.writeInt(this.limit_order);
        dest.writeInt(this.limit_level);
    }

    public Limit() {
    }

    protected Limit(Parcel in) {
        this.limit_order = in.readInt();
        this.limit_level = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Limit> CREATOR = new Creator<Limit>() {
        @Override
        public Limit createFromParcel(Parcel source) {
            return new Limit(source);
        }

        @Override
        public Limit[] newArray(int size) {
            return new Limit[size];
        }
    };
}
