/*
 * Holds verification details, namely credentials, type, realname, status, error, an official flag
 * and a list of label strings, as a Parcelable. writeToParcel and the Parcel constructor handle
 * the seven fields in one fixed order and need no parent data. Any change to one side must be
 * mirrored on the other.
 */
package com.prinono.zego.bean.audience;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Verifiedinfo implements Parcelable {
    public String credentials;
    public int type;
    public String realname;
    public int status;
    public String error;
    public boolean official;
    public List<String> label;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.credentials);
        dest.writeInt(this.type);
        dest.writeString(this.realname);
        dest.writeInt(this.status);
        dest.writeString(this.error);
        // Stored as byte 1 or 0; on reading, any nonzero byte means official.
        dest.writeByte(this.official ? (byte) 1 : (byte) 0);
        // writeStringList keeps the strings in list order; a null list is written as -1 and
        // createStringArrayList returns null for it.
        dest.writeStringList(this.label);
    }

    public Verifiedinfo() {
    }

    protected Verifiedinfo(Parcel in) {
        this.credentials = in.readString();
        this.type = in.readInt();
        this.realname = in.readString();
        this.status = in.readInt();
        this.error = in.readString();
        this.official = in.readByte() != 0;
        this.label = in.createStringArrayList();
    }

    public static final Parcelable.Creator<Verifiedinfo> CREATOR = new Parcelable.Creator<Verifiedinfo>() {
        @Override
        public Verifiedinfo createFromParcel(Parcel source) {
            return new Verifiedinfo(source);
        }

        @Override
        public Verifiedinfo[] newArray(int size) {
            return new Verifiedinfo[size];
        }
    };
}
