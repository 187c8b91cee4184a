/*
 * Bundles a use result, the use request and the item into one Parcelable so the three travel
 * together. Each is written as a nested Parcelable in a fixed order and read back in that order.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

public class BackpackResultVerifyBean implements Parcelable {
    public BackpackResultData backpackResultData;
    public BackpackUseBean backpackUseBean;
    public BackpackItem backpackItem;

    public BackpackResultVerifyBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested write records the class name, so any of the three may be null and will read
        // back as null.
        dest.writeParcelable(this.backpackResultData, flags);
        dest.writeParcelable(this.backpackUseBean, flags);
        dest.writeParcelable(this.backpackItem, flags);
    }

    protected BackpackResultVerifyBean(Parcel in) {
        this.backpackResultData = in.readParcelable(BackpackResultData.class.getClassLoader());
        this.backpackUseBean = in.readParcelable(BackpackUseBean.class.getClassLoader());
        this.backpackItem = in.readParcelable(BackpackItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<BackpackResultVerifyBean> CREATOR = new Parcelable.Creator<BackpackResultVerifyBean>() {
        @Override
        public BackpackResultVerifyBean createFromParcel(Parcel source) {
            return new BackpackResultVerifyBean(source);
        }

        @Override
        public BackpackResultVerifyBean[] newArray(int size) {
            return new BackpackResultVerifyBean[size];
        }
    };
}
