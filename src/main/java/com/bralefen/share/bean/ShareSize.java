/*
 * Parcelable width and height pair, written and read as two ints in that order; ShareHJBean keeps
 * a list of these and turns them into JSON.
 */
package com.bralefen.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提取高宽
 */
public class ShareSize implements Parcelable {
    public int width;
    public int height;

    /**
     * The no-argument form leaves both dimensions at 0.
     */
    public ShareSize() {
        super();
    }

    public ShareSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "ShareSize{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Must read width before height to match writeToParcel.
     */
    protected ShareSize(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<ShareSize> CREATOR = new Creator<ShareSize>() {
        @Override
        public ShareSize createFromParcel(Parcel in) {
            return new ShareSize(in);
        }

        @Override
        public ShareSize[] newArray(int size) {
            return new ShareSize[size];
        }
    };
}
