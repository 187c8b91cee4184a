/*
 * Holds an image, a url and a show flag, with plain getters and setters and Parcel support. Its
 * only declared constructor takes a Parcel, so instances are built from parcelled data, normally
 * through CREATOR.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftPropertyDescription implements Parcelable {
    /**
     * 描述图标
     */
    private String image;
    /**
     * 描述图标对应跳转链接
     */
    private String url;

    /**
     * 是否显示描述图标
     */
    private boolean show;

    /**
     * Reads image, url and then the show byte in the order writeToParcel writes them; any nonzero
     * byte becomes true.
     */
    protected GiftPropertyDescription(Parcel in) {
        image = in.readString();
        url = in.readString();
        show = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(url);
        // show is stored as a single byte, 1 for true and 0 for false, which the constructor turns
        // back with readByte() != 0.
        dest.writeByte((byte) (show ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftPropertyDescription> CREATOR = new Creator<GiftPropertyDescription>() {
        @Override
        public GiftPropertyDescription createFromParcel(Parcel in) {
            return new GiftPropertyDescription(in);
        }

        @Override
        public GiftPropertyDescription[] newArray(int size) {
            return new GiftPropertyDescription[size];
        }
    };

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
