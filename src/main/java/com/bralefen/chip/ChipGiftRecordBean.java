/*
 * Keeps two maps, uids and roomids, from string keys to integer counts, plus an int total, and
 * moves them through an Android Parcel. The maps travel as Java-serialized HashMaps, and the
 * constructor reads them back as new maps, in the same order, followed by total.
 */
package com.bralefen.chip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ChipGiftRecordBean implements Parcelable {

    public HashMap<String, Integer> uids;

    public HashMap<String, Integer> roomids;

    public int total;

    @Override
    public String toString() {
        return "ChipGiftRecordBean{" +
                "uids=" + uids +
                ", roomids=" + roomids +
                ", total=" + total +
                '}';
    }

    public ChipGiftRecordBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.uids);
        dest.writeSerializable(this.roomids);
        dest.writeInt(this.total);
    }

    protected ChipGiftRecordBean(Parcel in) {
        // readSerializable returns Object, so this unchecked cast holds only because writeToParcel
        // stored a HashMap of String to Integer in this slot. A null map is written and read back
        // as null.
        this.uids = (HashMap<String, Integer>) in.readSerializable();
        this.roomids = (HashMap<String, Integer>) in.readSerializable();
        this.total = in.readInt();
    }

    public static final Creator<ChipGiftRecordBean> CREATOR = new Creator<ChipGiftRecordBean>() {
        @Override
        public ChipGiftRecordBean createFromParcel(Parcel source) {
            return new ChipGiftRecordBean(source);
        }

        @Override
        public ChipGiftRecordBean[] newArray(int size) {
            return new ChipGiftRecordBean[size];
        }
    };
}
