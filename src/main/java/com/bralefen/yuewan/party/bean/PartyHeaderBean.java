/*
 * Holds one header entry: a position, a name, a BaseJumpData jump target and two untyped payloads,
 * data and lock_data. It implements Parcelable. Its only constructor takes a Parcel, so instances
 * come from that constructor or from CREATOR.
 */
package com.bralefen.yuewan.party.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.main.home.bean.BaseJumpData;

public class PartyHeaderBean implements Parcelable {
    public int position;
    public String name;
    public Object data;
    public BaseJumpData jump_data;
    public Object lock_data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public PartyHeaderBean(Parcel in) {
    }

    public static final Parcelable.Creator<PartyHeaderBean> CREATOR = new Parcelable.Creator<PartyHeaderBean>() {
        @Override
        public PartyHeaderBean createFromParcel(Parcel source) {
            return new PartyHeaderBean(source);
        }

        @Override
        public PartyHeaderBean[] newArray(int size) {
            return new PartyHeaderBean[size];
        }
    };
}
