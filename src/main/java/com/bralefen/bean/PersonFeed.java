package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户资料里的作品入口，随 AuchorBean 一起打包传递
 */
public class PersonFeed implements Parcelable {

    public PersonFeed() {
    }

    protected PersonFeed(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PersonFeed> CREATOR = new Creator<PersonFeed>() {
        @Override
        public PersonFeed createFromParcel(Parcel source) {
            return new PersonFeed(source);
        }

        @Override
        public PersonFeed[] newArray(int size) {
            return new PersonFeed[size];
        }
    };
}
