/*
 * Parcelable record of one live channel: its name, image fields, description, landscape flag,
 * start type and link flag. The fields are written to and read from a Parcel in one fixed order.
 */
package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveChannelItem implements Parcelable {
    public static final Parcelable.Creator<LiveChannelItem> CREATOR = new Parcelable.Creator<LiveChannelItem>() {
        @Override
        public LiveChannelItem createFromParcel(Parcel source) {
            return new LiveChannelItem(source);
        }

        @Override
        public LiveChannelItem[] newArray(int size) {
            return new LiveChannelItem[size];
        }
    };

    public LiveChannelItem() {
    }

    /**
     * 分类名称
     */
    public String cname;

    /**
     * 分类图标
     */
    public String img;

    /**
     * 分类描述
     */
    public String app_live_desc;

    public String icon;

    public String banner;

    /**
     * 是否支持横屏开播
     */
    public int is_lanscape;

    /**
     * 支持直播模式
     */
    public String start_type;

    /**
     * 是否支持连麦
     */
    public int support_link;

    /**
     * Lists all eight fields for logging, with strings quoted and ints bare.
     */
    @Override
    public String toString() {
        return "LiveChannelItem{" +
                "cname='" + cname + '\'' +
                ", img='" + img + '\'' +
                ", app_live_desc='" + app_live_desc + '\'' +
                ", icon='" + icon + '\'' +
                ", banner='" + banner + '\'' +
                ", is_lanscape=" + is_lanscape +
                ", start_type='" + start_type + '\'' +
                ", support_link=" + support_link +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings and two ints in field order. The Parcel constructor must read them in
     * exactly this order and with the same types, or later fields get shifted values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cname);
        parcel.writeString(img);
        parcel.writeString(app_live_desc);
        parcel.writeString(icon);
        parcel.writeString(banner);
        parcel.writeInt(is_lanscape);
        parcel.writeString(start_type);
        parcel.writeInt(support_link);
    }

    /**
     * Mirrors writeToParcel. CREATOR calls it when unparcelling, including for each entry read
     * into LiveChannelInfo.list.
     */
    protected LiveChannelItem(Parcel parcel) {
        cname = parcel.readString();
        img = parcel.readString();
        app_live_desc = parcel.readString();
        icon = parcel.readString();
        banner = parcel.readString();
        is_lanscape = parcel.readInt();
        start_type = parcel.readString();
        support_link = parcel.readInt();

    }
}
