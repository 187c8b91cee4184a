/*
 * Keeps three on/off switches and parcels each one as a single byte.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开关值
 */
public class LotteryStatusBean implements Parcelable {

    public boolean follow;
    public boolean fans;
    public boolean gift;


    public LotteryStatusBean() {
    }

    /**
     * Bytes go out in the order follow, fans, gift, and the Parcel constructor reads them in that
     * order, treating any non-zero byte as true.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.follow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fans ? (byte) 1 : (byte) 0);
        dest.writeByte(this.gift ? (byte) 1 : (byte) 0);
    }

    protected LotteryStatusBean(Parcel in) {
        this.follow = in.readByte() != 0;
        this.fans = in.readByte() != 0;
        this.gift = in.readByte() != 0;
    }

    public static final Creator<LotteryStatusBean> CREATOR =
        new Creator<LotteryStatusBean>() {
            @Override public LotteryStatusBean createFromParcel(Parcel source) {
                return new LotteryStatusBean(source);
            }

            @Override public LotteryStatusBean[] newArray(int size) {
                return new LotteryStatusBean[size];
            }
        };

    @Override public int describeContents() {
        return 0;
    }
}
