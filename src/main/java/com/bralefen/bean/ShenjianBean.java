package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户的声鉴卡：录音地址和主音色
 */
public class ShenjianBean implements Parcelable {

    public String audio_url;
    public Timbre main_timbre;

    public static class Timbre implements Parcelable {
        public String name;

        public Timbre() {
        }

        protected Timbre(Parcel in) {
            this.name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
        }

        public static final Creator<Timbre> CREATOR = new Creator<Timbre>() {
            @Override
            public Timbre createFromParcel(Parcel source) {
                return new Timbre(source);
            }

            @Override
            public Timbre[] newArray(int size) {
                return new Timbre[size];
            }
        };
    }

    public ShenjianBean() {
    }

    protected ShenjianBean(Parcel in) {
        this.audio_url = in.readString();
        this.main_timbre = in.readParcelable(Timbre.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.audio_url);
        dest.writeParcelable(this.main_timbre, flags);
    }

    public static final Creator<ShenjianBean> CREATOR = new Creator<ShenjianBean>() {
        @Override
        public ShenjianBean createFromParcel(Parcel source) {
            return new ShenjianBean(source);
        }

        @Override
        public ShenjianBean[] newArray(int size) {
            return new ShenjianBean[size];
        }
    };
}
