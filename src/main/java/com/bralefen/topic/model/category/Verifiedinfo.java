/*
 * Carries a user's verification details between Android components as a Parcelable. writeToParcel
 * writes the six fields in a fixed order, and the Parcel constructor reads them back in that same
 * order, which CREATOR calls to rebuild an instance. The boxed number and boolean fields go
 * through writeValue and readValue, so a null value survives the round trip.
 */
package com.bralefen.topic.model.category;

import android.os.Parcel;
import android.os.Parcelable;

public class Verifiedinfo implements Parcelable{

    public String credentials;
    public Integer type;
    public String realname;
    public Integer status;
    public String error;
    public Boolean official;

    public static final Creator<Verifiedinfo> CREATOR = new Creator<Verifiedinfo>() {
        @Override
        public Verifiedinfo createFromParcel(Parcel in) {
            return new Verifiedinfo(in);
        }

        @Override
        public Verifiedinfo[] newArray(int size) {
            return new Verifiedinfo[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.credentials);
        dest.writeValue(this.type);
        dest.writeString(this.realname);
        dest.writeValue(this.status);
        dest.writeString(this.error);
        dest.writeValue(this.official);
    }

    public Verifiedinfo() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; readValue returns null for any boxed
     * field that was null when written.
     */
    protected Verifiedinfo(Parcel in) {
        this.credentials = in.readString();
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.realname = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.error = in.readString();
        this.official = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
