package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 签到状态：今天是否已签、是否有开箱礼物、累计签到天数
 */
public class SigninBean implements Parcelable {

    public boolean status;
    public boolean openGift;
    public int totaldays;

    public SigninBean() {
    }

    protected SigninBean(Parcel in) {
        this.status = in.readByte() != 0;
        this.openGift = in.readByte() != 0;
        this.totaldays = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeByte(this.openGift ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totaldays);
    }

    public static final Creator<SigninBean> CREATOR = new Creator<SigninBean>() {
        @Override
        public SigninBean createFromParcel(Parcel source) {
            return new SigninBean(source);
        }

        @Override
        public SigninBean[] newArray(int size) {
            return new SigninBean[size];
        }
    };
}
