/*
 * Holds an invite id, a price and a start time, all as strings, and parcels them after BaseBean's
 * fields. The fields are package-private, so only code in this package reads or sets them
 * directly.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ReConfirm extends BaseBean implements Parcelable{
    String inviteid;
    String price;
    String start_time;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads the three strings back in this same order after super(in).
        // Null strings come back as null.
        dest.writeString(this.inviteid);
        dest.writeString(this.price);
        dest.writeString(this.start_time);
    }

    public ReConfirm() {
    }

    protected ReConfirm(Parcel in) {
        super(in);
        this.inviteid = in.readString();
        this.price = in.readString();
        this.start_time = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReConfirm> CREATOR = new Creator<ReConfirm>() {
        @Override
        public ReConfirm createFromParcel(Parcel source) {
            return new ReConfirm(source);
        }

        @Override
        public ReConfirm[] newArray(int size) {
            return new ReConfirm[size];
        }
    };
}
