package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 认证信息
 */
public class VerifiedBean implements Parcelable {

    public int type;
    public String realname;
    public String credentials;
    public boolean official;

    public VerifiedBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.realname);
        dest.writeString(this.credentials);
        dest.writeByte(this.official ? (byte) 1 : (byte) 0);
    }

    protected VerifiedBean(Parcel in) {
        this.type = in.readInt();
        this.realname = in.readString();
        this.credentials = in.readString();
        this.official = in.readByte() != 0;
    }

    public static final Creator<VerifiedBean> CREATOR = new Creator<VerifiedBean>() {
        @Override
        public VerifiedBean createFromParcel(Parcel source) {
            return new VerifiedBean(source);
        }

        @Override
        public VerifiedBean[] newArray(int size) {
            return new VerifiedBean[size];
        }
    };
}
