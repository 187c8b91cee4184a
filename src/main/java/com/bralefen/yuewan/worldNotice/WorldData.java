/*
 * Parcelable holder for three string settings: background image, font colour and font size. The
 * parcel constructor reads them in the same order that writeToParcel writes them, and the two
 * orders must stay in step.
 */
package com.bralefen.yuewan.worldNotice;

import android.os.Parcel;
import android.os.Parcelable;

public class WorldData implements Parcelable {
    public String back_img;
    public String font_color;
    public String font_size;

    protected WorldData(Parcel in) {
        back_img = in.readString();
        font_color = in.readString();
        font_size = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(back_img);
        dest.writeString(font_color);
        dest.writeString(font_size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the parcel constructor, which is the only constructor the class
     * declares.
     */
    public static final Creator<WorldData> CREATOR = new Creator<WorldData>() {
        @Override
        public WorldData createFromParcel(Parcel in) {
            return new WorldData(in);
        }

        @Override
        public WorldData[] newArray(int size) {
            return new WorldData[size];
        }
    };
}
