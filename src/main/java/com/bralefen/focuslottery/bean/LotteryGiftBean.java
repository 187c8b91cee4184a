/*
 * Parcelable gift holder, so a gift can be passed between Android components inside a Parcel.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LotteryGiftBean implements Parcelable {

    public String gift_id;
    public String gift_name;
    public int gift_price;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order: id, name, then price. Any
        // mismatch shifts every later field.
        dest.writeString(this.gift_id);
        dest.writeString(this.gift_name);
        dest.writeInt(this.gift_price);
    }

    public LotteryGiftBean() {
    }

    protected LotteryGiftBean(Parcel in) {
        this.gift_id = in.readString();
        this.gift_name = in.readString();
        this.gift_price = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays when reading this type back from
     * a Parcel.
     */
    public static final Creator<LotteryGiftBean> CREATOR = new Creator<LotteryGiftBean>() {
        @Override
        public LotteryGiftBean createFromParcel(Parcel source) {
            return new LotteryGiftBean(source);
        }

        @Override
        public LotteryGiftBean[] newArray(int size) {
            return new LotteryGiftBean[size];
        }
    };
}
