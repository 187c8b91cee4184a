/*
 * One gift's doodle points: the gift id, the effect file path and a flat coordinate list,
 * parcelled in that order.
 */
package com.bralefen.detail.gift.model.tuya.render;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TuyaRenderPointBean implements Parcelable {

    public String giftid;

    public String path;


    /**
     * Flat x,y pairs as filled by TuyaDataManager, so [10,20,30,40] holds two points. A value that
     * failed to parse appears as -1.
     */
    public List<Integer> pointArray;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftid);
        dest.writeString(this.path);
        dest.writeList(this.pointArray);
    }

    public TuyaRenderPointBean() {
    }

    protected TuyaRenderPointBean(Parcel in) {
        this.giftid = in.readString();
        this.path = in.readString();
        // readList adds into an existing list, so the list is created first, and a bean read back
        // always has a non-null list.
        this.pointArray = new ArrayList<>();
        in.readList(this.pointArray,Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<TuyaRenderPointBean> CREATOR = new Parcelable.Creator<TuyaRenderPointBean>() {
        @Override
        public TuyaRenderPointBean createFromParcel(Parcel source) {
            return new TuyaRenderPointBean(source);
        }

        @Override
        public TuyaRenderPointBean[] newArray(int size) {
            return new TuyaRenderPointBean[size];
        }
    };
}
