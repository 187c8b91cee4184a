package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A live room as the popular list carries it; it is only passed on in a parcel.
 */
public class LiveBean implements Parcelable {

    public LiveBean() {
    }

    protected LiveBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveBean> CREATOR = new Creator<LiveBean>() {
        @Override
        public LiveBean createFromParcel(Parcel source) {
            return new LiveBean(source);
        }

        @Override
        public LiveBean[] newArray(int size) {
            return new LiveBean[size];
        }
    };
}
