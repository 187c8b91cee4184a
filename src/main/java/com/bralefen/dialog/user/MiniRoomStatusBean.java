package com.bralefen.dialog.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The profile JSON's roomStatus block. No caller reads a field of it; it is only carried through
 * MiniProfileData's parcel.
 */
public class MiniRoomStatusBean implements Parcelable {

    public MiniRoomStatusBean() {
    }

    protected MiniRoomStatusBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MiniRoomStatusBean> CREATOR = new Parcelable.Creator<MiniRoomStatusBean>() {
        @Override
        public MiniRoomStatusBean createFromParcel(Parcel source) {
            return new MiniRoomStatusBean(source);
        }

        @Override
        public MiniRoomStatusBean[] newArray(int size) {
            return new MiniRoomStatusBean[size];
        }
    };
}
