/*
 * Models a gift wall summary: total and received counts, a URL, an enabled flag and a list of
 * picture entries. Only the first four are parceled, in the order int, int, string, byte, and the
 * constructor reads them in that same order. The picture list is not parceled, so it is null on a
 * bean rebuilt by CREATOR.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GiftWallBean implements Parcelable {

    /**
     * total : 5
     * received : 3
     * list : [{"picture":"xxxx"},{"picture":""},{"picture":"xxx"},{"picture":"xx"},{"picture":"x"}]
     * enable : true
     */

    public int total;
    public int received;
    public String url;
    public boolean enable;
    /**
     * Set only when the bean is built from JSON, never from a Parcel.
     */
    public List<GiftWallPic> list;

    protected GiftWallBean(Parcel in) {
        total = in.readInt();
        received = in.readInt();
        url = in.readString();
        // enable is stored as one byte, and any non-zero value reads back as true.
        enable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(received);
        dest.writeString(url);
        dest.writeByte((byte) (enable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftWallBean> CREATOR = new Creator<GiftWallBean>() {
        @Override
        public GiftWallBean createFromParcel(Parcel in) {
            return new GiftWallBean(in);
        }

        @Override
        public GiftWallBean[] newArray(int size) {
            return new GiftWallBean[size];
        }
    };

    /**
     * An inner (non-static) class, so each instance is tied to an enclosing GiftWallBean when
     * created in code. It is not Parcelable.
     */
    public class GiftWallPic{
        /**
         * picture : xxxx
         */

        public String picture;
    }
}
