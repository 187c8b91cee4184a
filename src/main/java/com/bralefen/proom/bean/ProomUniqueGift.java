/*
 * Wraps a list of gift id strings and carries it through a Parcel as a string list.
 */
package com.bralefen.proom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProomUniqueGift implements Parcelable {

    public List<String> gift_ids;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.gift_ids);
    }

    /**
     * Refills an existing instance, replacing gift_ids with a new list read in the layout that
     * writeToParcel writes; a null list written out comes back null.
     */
    public void readFromParcel(Parcel source) {
        this.gift_ids = source.createStringArrayList();
    }

    public ProomUniqueGift() {
    }

    protected ProomUniqueGift(Parcel in) {
        this.gift_ids = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ProomUniqueGift> CREATOR = new Parcelable.Creator<ProomUniqueGift>() {
        @Override
        public ProomUniqueGift createFromParcel(Parcel source) {
            return new ProomUniqueGift(source);
        }

        @Override
        public ProomUniqueGift[] newArray(int size) {
            return new ProomUniqueGift[size];
        }
    };
}
