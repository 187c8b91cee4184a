/*
 * Carries a rank number and a user id as a Parcelable, so the pair can be passed between Android
 * components. The Parcel constructor reads back in the same order that writeToParcel writes: rank
 * first, then uid.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SunMomentRankEventBean implements Parcelable {
    public int rank;
    public String uid;

    public SunMomentRankEventBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rank);
        dest.writeString(this.uid);
    }

    protected SunMomentRankEventBean(Parcel in) {
        this.rank = in.readInt();
        this.uid = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances. newArray only allocates the
     * array, so every slot starts as null.
     */
    public static final Creator<SunMomentRankEventBean> CREATOR = new Creator<SunMomentRankEventBean>() {
        @Override
        public SunMomentRankEventBean createFromParcel(Parcel source) {
            return new SunMomentRankEventBean(source);
        }

        @Override
        public SunMomentRankEventBean[] newArray(int size) {
            return new SunMomentRankEventBean[size];
        }
    };
}
