package com.bralefen.tagging.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around one sex string, built empty and filled by assignment. Its parcel holds
 * just that string, so writeToParcel and the Parcel constructor stay trivially in step.
 */
public class SexTagBean implements Parcelable {
    public String sex;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null sex is written as null and comes back as null.
        dest.writeString(this.sex);
    }

    public SexTagBean() {
    }

    protected SexTagBean(Parcel in) {
        this.sex = in.readString();
    }

    public static final Parcelable.Creator<SexTagBean> CREATOR = new Parcelable.Creator<SexTagBean>() {
        @Override
        public SexTagBean createFromParcel(Parcel source) {
            return new SexTagBean(source);
        }

        @Override
        public SexTagBean[] newArray(int size) {
            return new SexTagBean[size];
        }
    };
}
