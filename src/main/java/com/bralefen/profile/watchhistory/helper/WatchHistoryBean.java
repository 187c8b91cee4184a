/*
 * One viewing record (live id, anchor, viewer, timestamp, title and display time), used both as
 * the history table's row type and as a Parcelable.
 */
package com.bralefen.profile.watchhistory.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class WatchHistoryBean implements Parcelable {
    /**
     * Row id from the database; saveBean copies an existing row's id into it before updating.
     */
    protected int id;
    public String anchoruserid;
    public String liveid;//直播id
    public long time;
    public String livetitle;//直播标题
    public String showtime;
    public String userid;//当前用户id

    public WatchHistoryBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.anchoruserid);
        dest.writeString(this.userid);
        dest.writeString(this.liveid);
        dest.writeLong(this.time);
        dest.writeString(this.livetitle);
        dest.writeString(this.showtime);
    }

    protected WatchHistoryBean(Parcel in) {
        this.id = in.readInt();
        this.anchoruserid = in.readString();
        this.userid = in.readString();
        this.liveid = in.readString();
        this.time = in.readLong();
        this.livetitle = in.readString();
        this.showtime = in.readString();
    }

    public static final Creator<WatchHistoryBean> CREATOR = new Creator<WatchHistoryBean>() {
        @Override
        public WatchHistoryBean createFromParcel(Parcel source) {
            return new WatchHistoryBean(source);
        }

        @Override
        public WatchHistoryBean[] newArray(int size) {
            return new WatchHistoryBean[size];
        }
    };
}
