package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户资料里的作品入口，随 AuchorBean 一起打包传递
 */
public class PersonFeed implements Parcelable {

    /** "living" while the user is live */
    public String type;
    /** the live room's id, opened as "playtid" */
    public String resid;

    public PersonFeed() {
    }

    protected PersonFeed(Parcel in) {
        this.type = in.readString();
        this.resid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.resid);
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
