/*
 * Holds one download job, a notice id and its image url, and carries it across Android component
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor, reached through CREATOR,
 * form the round trip.
 */
package com.bralefen.lashou.warmup;

import android.os.Parcel;
import android.os.Parcelable;

public class DownLoadNoticeBean implements Parcelable {

    public String id;
    public String url;

    public DownLoadNoticeBean(String id, String url) {
        this.id = id;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
    }

    public DownLoadNoticeBean() {
    }

    /**
     * Reads id then url, the same order writeToParcel writes them, because Parcel values are read
     * back by position.
     */
    protected DownLoadNoticeBean(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
    }

    public static final Creator<DownLoadNoticeBean> CREATOR = new Creator<DownLoadNoticeBean>() {
        @Override
        public DownLoadNoticeBean createFromParcel(Parcel source) {
            return new DownLoadNoticeBean(source);
        }

        @Override
        public DownLoadNoticeBean[] newArray(int size) {
            return new DownLoadNoticeBean[size];
        }
    };
}
