/*
 * Describes one media item: url, thumbnail, type, duration, size and category, and moves it
 * through Parcels. The Parcel constructor must read in the exact order writeToParcel writes: three
 * strings, one long, two ints, then cate, so a change to one side must be made to the other.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaBean implements Parcelable {

    public String url;
    public String thumb;
    public String type;
    public long duration;
    public int width;
    public int height;
    public String cate;


    protected MediaBean(Parcel in) {
        url = in.readString();
        thumb = in.readString();
        type = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        cate = in.readString();
    }

    public MediaBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumb);
        dest.writeString(type);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(cate);
    }

    public String getUrl() {
        return url;
    }

    /**
     * The normal, banner and detail show getters all return url unchanged, so each one gives
     * callers the same string.
     */
    public String getNormalShowUrl() {
        return url;
    }

    public String getBannerShowUrl() {
        return url;
    }

    public String getDetailShowUrl() {
        return url;
    }

    /**
     * 是否为视频
     */
    public boolean isVideo() {
        // The literal is the receiver, so a null type gives false instead of throwing; the match
        // is case-sensitive, so "VIDEO" is false too.
        return "video".equals(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel in) {
            return new MediaBean(in);
        }


        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };
}
