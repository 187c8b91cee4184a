/*
 * Pairs a title with a color string, with getters, setters and Parcel support.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TitleBean implements Parcelable {
    public String title;
    public String color;

    /**
     * Sets both fields directly. The no-arg constructor leaves both null.
     */
    public TitleBean(String title, String color) {
        this.title = title;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // title is written before color, and TitleBean(Parcel) must read them in that same order.
        dest.writeString(this.title);
        dest.writeString(this.color);
    }

    public TitleBean() {
    }

    protected TitleBean(Parcel in) {
        this.title = in.readString();
        this.color = in.readString();
    }

    public static final Creator<TitleBean> CREATOR = new Creator<TitleBean>() {
        public TitleBean createFromParcel(Parcel source) {
            return new TitleBean(source);
        }

        public TitleBean[] newArray(int size) {
            return new TitleBean[size];
        }
    };
}
