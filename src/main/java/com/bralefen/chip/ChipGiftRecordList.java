/*
 * Groups ChipGiftRecordBean entries by string key under one date string, and moves both through an
 * Android Parcel.
 */
package com.bralefen.chip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ChipGiftRecordList implements Parcelable {

    /**
     * 日期
     */
    public String date;

    public HashMap<String, ChipGiftRecordBean> chips;

    public ChipGiftRecordList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        // writeMap writes each value together with its class, so readHashMap in the constructor
        // needs ChipGiftRecordBean's class loader to rebuild the records. A null map is written as
        // a marker and reads back as null.
        dest.writeMap(this.chips);
    }

    protected ChipGiftRecordList(Parcel in) {
        this.date = in.readString();
        this.chips = (HashMap<String, ChipGiftRecordBean>) in.readHashMap(ChipGiftRecordBean.class.getClassLoader());
    }

    public static final Creator<ChipGiftRecordList> CREATOR = new Creator<ChipGiftRecordList>() {
        @Override
        public ChipGiftRecordList createFromParcel(Parcel source) {
            return new ChipGiftRecordList(source);
        }

        @Override
        public ChipGiftRecordList[] newArray(int size) {
            return new ChipGiftRecordList[size];
        }
    };
}
