/*
 * Wraps one ActivityBean so it can pass through an Android Parcel; writing and reading each handle
 * only that nested value, so the parcel holds exactly one Parcelable entry.
 */
package com.bralefen.bean.equipments;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.equipments.activity.ActivityBean;

public class EquipmentsBean implements Parcelable {

    public ActivityBean activity;

    public EquipmentsBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.activity, flags);
    }

    protected EquipmentsBean(Parcel in) {
        // Uses ActivityBean's class loader so readParcelable can find the CREATOR named in the
        // parcel; a null activity comes back as null.
        this.activity = in.readParcelable(ActivityBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<EquipmentsBean> CREATOR = new Parcelable.Creator<EquipmentsBean>() {
        @Override
        public EquipmentsBean createFromParcel(Parcel source) {
            return new EquipmentsBean(source);
        }

        @Override
        public EquipmentsBean[] newArray(int size) {
            return new EquipmentsBean[size];
        }
    };
}
