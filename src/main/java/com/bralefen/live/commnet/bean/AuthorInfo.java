/*
 * Holds an author's uid, nickname and avatar as strings and carries them through a Parcel after
 * BaseBean's fields. InviteResponse.readData fills these fields from JSON and nests the object
 * when it parcels itself.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class AuthorInfo extends BaseBean implements Parcelable{
    public String uid;
    public String nickname;
    public String avatar;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The three strings are written in this order, and the Parcel constructor reads them back
        // in the same order. Null strings come back as null.
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
    }

    public AuthorInfo() {

    }

    protected AuthorInfo(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthorInfo> CREATOR = new Creator<AuthorInfo>() {
        @Override
        public AuthorInfo createFromParcel(Parcel source) {
            return new AuthorInfo(source);
        }

        @Override
        public AuthorInfo[] newArray(int size) {
            return new AuthorInfo[size];
        }
    };
}
