/*
 * Result of parsing a doodle string: the ordered point beans and the effect models they refer to,
 * keyed by gift id.
 */
package com.bralefen.detail.gift.model.tuya.render;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftEffectModel;

import java.util.HashMap;
import java.util.List;

public class TuyaRenderPointList implements Parcelable {

    public HashMap<String,GiftEffectModel> giftmap;

    public List<TuyaRenderPointBean> pointList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The map goes through Java serialization, so GiftEffectModel must be Serializable. The
        // bean list uses the bean's own Parcelable CREATOR.
        dest.writeSerializable(this.giftmap);
        dest.writeTypedList(this.pointList);
    }

    public TuyaRenderPointList() {
    }

    protected TuyaRenderPointList(Parcel in) {
        // Reads mirror the write order. The unchecked cast relies on writeToParcel having stored a
        // HashMap here.
        this.giftmap = (HashMap<String,GiftEffectModel>) in.readSerializable();
        this.pointList = in.createTypedArrayList(TuyaRenderPointBean.CREATOR);
    }

    public static final Parcelable.Creator<TuyaRenderPointList> CREATOR = new Parcelable.Creator<TuyaRenderPointList>() {
        @Override
        public TuyaRenderPointList createFromParcel(Parcel source) {
            return new TuyaRenderPointList(source);
        }

        @Override
        public TuyaRenderPointList[] newArray(int size) {
            return new TuyaRenderPointList[size];
        }
    };
}
