/*
 * Carries one banner entry's position, url and image through an Android Parcel. writeToParcel and
 * the Parcel constructor must keep the same int, string, string order, and CREATOR rebuilds single
 * instances and arrays from that layout.
 */
package com.bralefen.p2pvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable {

    public int position;
    public String url;
    public String image;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeString(this.url);
        dest.writeString(this.image);
    }

    public Banner() {
    }

    protected Banner(Parcel in) {
        this.position = in.readInt();
        this.url = in.readString();
        this.image = in.readString();
    }

    /**
     * Android finds this public static CREATOR by reflection when a Banner is read back, including
     * the Banner lists inside BeanList and GetListBean.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
