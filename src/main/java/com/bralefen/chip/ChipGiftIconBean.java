/*
 * Holds one icon image string and its count, which ChipGiftDialog shows as "X" followed by num,
 * and moves both through an Android Parcel in the order icon, then num.
 */
package com.bralefen.chip;

import android.os.Parcel;
import android.os.Parcelable;

public class ChipGiftIconBean implements Parcelable {
    public String icon;
    public int num;

    public ChipGiftIconBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeInt(this.num);
    }

    /**
     * Reads follow writeToParcel's order. ChipGiftDialogBean rebuilds its icon list through
     * CREATOR.
     */
    protected ChipGiftIconBean(Parcel in) {
        this.icon = in.readString();
        this.num = in.readInt();
    }

    public static final Parcelable.Creator<ChipGiftIconBean> CREATOR = new Parcelable.Creator<ChipGiftIconBean>() {
        @Override
        public ChipGiftIconBean createFromParcel(Parcel source) {
            return new ChipGiftIconBean(source);
        }

        @Override
        public ChipGiftIconBean[] newArray(int size) {
            return new ChipGiftIconBean[size];
        }
    };
}
