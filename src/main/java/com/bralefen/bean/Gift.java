/*
 * Holds a list of users and a description, and parcels both in that order. Users are written as a
 * typed list and rebuilt through AuchorBean.CREATOR, so each element goes through AuchorBean's own
 * parceling.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Gift implements Parcelable {

    public List<AuchorBean> users;
    public String desc;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.users);
        dest.writeString(this.desc);
    }

    protected Gift(Parcel in) {
        // Comes back as an ArrayList, or null if a null list was written.
        this.users = in.createTypedArrayList(AuchorBean.CREATOR);
        this.desc = in.readString();
    }

    public static final Parcelable.Creator<Gift> CREATOR = new Parcelable.Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel source) {
            return new Gift(source);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
