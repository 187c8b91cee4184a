/*
 * Holds one result entry (a count, a name and an icon string) and writes them to a Parcel as an
 * int and two strings, which the Parcel constructor reads back in the same order.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

public class BackpackResultContentIconBean implements Parcelable {

    /**
     * The count shown for this entry. It is parceled as a plain int, so it stays 0 when never set.
     */
    public int num;
    public String name;
    public String icon;

    public BackpackResultContentIconBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.num);
        dest.writeString(this.name);
        dest.writeString(this.icon);
    }

    protected BackpackResultContentIconBean(Parcel in) {
        this.num = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
    }

    public static final Parcelable.Creator<BackpackResultContentIconBean> CREATOR = new Parcelable.Creator<BackpackResultContentIconBean>() {
        @Override
        public BackpackResultContentIconBean createFromParcel(Parcel source) {
            return new BackpackResultContentIconBean(source);
        }

        @Override
        public BackpackResultContentIconBean[] newArray(int size) {
            return new BackpackResultContentIconBean[size];
        }
    };
}
