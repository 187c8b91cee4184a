/*
 * Holds an int status and three strings, order_id, cdo and pay_channel, parceled as the int
 * followed by the strings in that order. The Parcel constructor reads them back in the same
 * sequence, so the two methods must change together. Null strings come back as null.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HBXTRes implements Parcelable {

    public int status;
    public String order_id;
    public String cdo;
    public String pay_channel;

    @Override
    public String toString() {
        return "HBXTRes{" +
                "status=" + status +
                ", order_id='" + order_id + '\'' +
                ", cdo='" + cdo + '\'' +
                ", pay_channel='" + pay_channel + '\'' +
                '}';
    }

    public HBXTRes() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.order_id);
        dest.writeString(this.cdo);
        dest.writeString(this.pay_channel);
    }

    protected HBXTRes(Parcel in) {
        this.status = in.readInt();
        this.order_id = in.readString();
        this.cdo = in.readString();
        this.pay_channel = in.readString();
    }

    public static final Creator<HBXTRes> CREATOR = new Creator<HBXTRes>() {
        @Override
        public HBXTRes createFromParcel(Parcel source) {
            return new HBXTRes(source);
        }

        @Override
        public HBXTRes[] newArray(int size) {
            return new HBXTRes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
