/*
 * Payload for sending a graffiti: a list of gift id and count pairs, point data and screen ratio
 * held as strings, and gPGiftId. Parcelling writes pointArray, screenratio, the list and then
 * gPGiftId, which is not the order the fields are declared in.
 */
package com.bralefen.detail.gift.model.tuya.draw;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TuyaGiftSendModel implements Parcelable {
    /** 涂鸦礼物 list */
    public List<TuyaGiftNumModel> giftArray;
    /** 坐标点 */
    public String pointArray;
    /** 屏幕比例 */
    public String screenratio;

    public String gPGiftId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pointArray);
        dest.writeString(this.screenratio);
        // writeList stores each element with its class, which is why the constructor needs
        // TuyaGiftNumModel's class loader to read them back.
        dest.writeList(this.giftArray);
        dest.writeString(this.gPGiftId);
    }

    public TuyaGiftSendModel() {
    }

    protected TuyaGiftSendModel(Parcel in) {
        this.pointArray = in.readString();
        this.screenratio = in.readString();
        // A new list is created before reading, so giftArray is never null after unparcelling.
        this.giftArray = new ArrayList<TuyaGiftNumModel>();
        in.readList(this.giftArray, TuyaGiftNumModel.class.getClassLoader());
        this.gPGiftId = in.readString();
    }

    public static final Creator<TuyaGiftSendModel> CREATOR = new Creator<TuyaGiftSendModel>() {
        @Override
        public TuyaGiftSendModel createFromParcel(Parcel source) {
            return new TuyaGiftSendModel(source);
        }

        @Override
        public TuyaGiftSendModel[] newArray(int size) {
            return new TuyaGiftSendModel[size];
        }
    };
}
