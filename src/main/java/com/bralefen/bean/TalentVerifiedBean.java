package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 达人认证入口：认证页地址和显示开关
 */
public class TalentVerifiedBean implements Parcelable {

    public String url;
    public String display;

    public TalentVerifiedBean() {
    }

    protected TalentVerifiedBean(Parcel in) {
        this.url = in.readString();
        this.display = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.display);
    }

    public static final Creator<TalentVerifiedBean> CREATOR = new Creator<TalentVerifiedBean>() {
        @Override
        public TalentVerifiedBean createFromParcel(Parcel source) {
            return new TalentVerifiedBean(source);
        }

        @Override
        public TalentVerifiedBean[] newArray(int size) {
            return new TalentVerifiedBean[size];
        }
    };
}
