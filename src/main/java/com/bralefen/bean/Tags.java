package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 用户标签：直播标签、气质标签和职业
 */
public class Tags implements Parcelable {

    public List<String> live;
    public List<String> makings;
    public List<String> occupation;

    public Tags() {
    }

    protected Tags(Parcel in) {
        this.live = in.createStringArrayList();
        this.makings = in.createStringArrayList();
        this.occupation = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.live);
        dest.writeStringList(this.makings);
        dest.writeStringList(this.occupation);
    }

    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel source) {
            return new Tags(source);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };
}
