/*
 * Pairs a kind string with a medal string, built directly through the two-argument constructor or
 * rebuilt from a Parcel. writeToParcel writes kind then medal, and the Parcel constructor reads
 * them back in that same order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MedalBean implements Parcelable {

    public String kind;
    public String medal;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kind);
        dest.writeString(this.medal);
    }

    public MedalBean() {
    }



    protected MedalBean(Parcel in) {
        this.kind = in.readString();
        this.medal = in.readString();
    }

    public static final Parcelable.Creator<MedalBean> CREATOR = new Parcelable.Creator<MedalBean>() {
        @Override
        public MedalBean createFromParcel(Parcel source) {
            return new MedalBean(source);
        }

        @Override
        public MedalBean[] newArray(int size) {
            return new MedalBean[size];
        }
    };

    /**
     * Stores both values exactly as passed; a null survives parceling because writeString and
     * readString round-trip null.
     */
    public MedalBean(String kind, String medal) {
        this.kind = kind;
        this.medal = medal;
    }
}
