/*
 * Describes one png download, made of an id, the source url and the local save path, and carries
 * it between Android components as a Parcel. The three strings are written and read in the same
 * order: id, url, path. Because all three are strings, a mismatch would not throw but would
 * silently exchange values.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * png下载的bean
 *
 */

public class LashouPngDownloadBean implements Parcelable {
    /**
     * id唯一标识同步的状态
     */
    public String id;
    /**
     * 文件地址
     */
    public String url;
    /**
     * 本地保存路径
     */
    public String path;

    public LashouPngDownloadBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.path);
    }

    protected LashouPngDownloadBean(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.path = in.readString();
    }

    public static final Creator<LashouPngDownloadBean> CREATOR = new Creator<LashouPngDownloadBean>() {
        @Override
        public LashouPngDownloadBean createFromParcel(Parcel source) {
            return new LashouPngDownloadBean(source);
        }

        @Override
        public LashouPngDownloadBean[] newArray(int size) {
            return new LashouPngDownloadBean[size];
        }
    };
}
