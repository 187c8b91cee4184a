/*
 * Parcelable holder for an image string and a url string, used as the element type of
 * GetListBean.corner.
 */
package com.bralefen.p2pvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Corner implements Parcelable {

    public String image;
    public String url;

    /**
     * Writes url before image, the reverse of declaration order; the Parcel constructor reads in
     * this same url-then-image order, so both must change together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.image);
    }

    public Corner() {
    }

    protected Corner(Parcel in) {
        this.url = in.readString();
        this.image = in.readString();
    }

    public static final Creator<Corner> CREATOR = new Creator<Corner>() {
        public Corner createFromParcel(Parcel source) {
            return new Corner(source);
        }

        public Corner[] newArray(int size) {
            return new Corner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
