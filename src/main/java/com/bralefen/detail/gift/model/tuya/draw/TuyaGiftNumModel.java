/*
 * A gift id paired with a count, parcelled as a string and then an int; TuyaGiftSendModel carries
 * a list of these. toString gives a readable form of both fields.
 */
package com.bralefen.detail.gift.model.tuya.draw;

import android.os.Parcel;
import android.os.Parcelable;

public class TuyaGiftNumModel implements Parcelable {
    /** 涂鸦礼物id */
    public String giftid;
    /** 礼物数量 */
    public int giftnum;

    @Override
    public String toString() {
        return "TuyaGiftNumModel{" + "giftid='" + giftid + '\'' + ", giftnum=" + giftnum + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the id string and then the count, so the two writes must
        // keep this order.
        dest.writeString(this.giftid);
        dest.writeInt(this.giftnum);
    }

    public TuyaGiftNumModel() {
    }

    protected TuyaGiftNumModel(Parcel in) {
        this.giftid = in.readString();
        this.giftnum = in.readInt();
    }

    /**
     * CREATOR lets readList in TuyaGiftSendModel and other Parcel readers rebuild entries through
     * the protected constructor.
     */
    public static final Creator<TuyaGiftNumModel> CREATOR = new Creator<TuyaGiftNumModel>() {
        @Override
        public TuyaGiftNumModel createFromParcel(Parcel source) {
            return new TuyaGiftNumModel(source);
        }

        @Override
        public TuyaGiftNumModel[] newArray(int size) {
            return new TuyaGiftNumModel[size];
        }
    };
}
