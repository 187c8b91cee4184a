/*
 * Parcelable bean that adds one boolean, res, to BaseBean. The base fields are written first and
 * res after them, and the Parcel constructor reads them back in the same order.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class Accept extends BaseBean {

    public Accept() {
    }

    /**
     * true-接受
     * false-拒绝
     */
    public boolean res;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stored as one byte, 1 or 0; on reading, any non-zero byte counts as true.
        dest.writeByte(this.res ? (byte) 1 : (byte) 0);
    }

    protected Accept(Parcel in) {
        // The base fields must be read before res to match the write order.
        super(in);
        this.res = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Accept> CREATOR = new Parcelable.Creator<Accept>() {
        @Override
        public Accept createFromParcel(Parcel source) {
            return new Accept(source);
        }

        @Override
        public Accept[] newArray(int size) {
            return new Accept[size];
        }
    };
}
