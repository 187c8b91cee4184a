/*
 * Holds one replay clip entry and passes it between Android components as a Parcelable. The parcel
 * constructor reads the fields back in the same order that writeToParcel writes them. formt fills
 * the display string showTime from diff.
 */
package com.bralefen.replay.replayside;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.TimeUtils;

public class ReplayBean implements Parcelable {
    public int videoid;
    public String mp4;
    public long recordtime;
    public int duration;
    public String cover;
    public int diff;
    public String showTime;

    /**
     * Overwrites showTime on the given instance using TimeUtils.formatDurationWithUnit with ":" as
     * the separator, and returns that same instance so callers can add it inline. A null item is
     * returned as null.
     */
    public static ReplayBean formt(ReplayBean item) {
        if (item != null) {
            item.showTime = TimeUtils.formatDurationWithUnit(item.diff, ":");
        }
        return item;
    }

    public static final Creator<ReplayBean> CREATOR = new Creator<ReplayBean>() {
        @Override
        public ReplayBean createFromParcel(Parcel source) {
            return new ReplayBean(source);
        }

        @Override
        public ReplayBean[] newArray(int size) {
            return new ReplayBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor below. Reordering
        // one side without the other shifts every later field.
        dest.writeInt(this.videoid);
        dest.writeString(this.mp4);
        dest.writeLong(this.recordtime);
        dest.writeInt(this.duration);
        dest.writeString(this.cover);
        dest.writeInt(this.diff);
        dest.writeString(this.showTime);
    }

    public ReplayBean() {
    }

    protected ReplayBean(Parcel in) {
        this.videoid = in.readInt();
        this.mp4 = in.readString();
        this.recordtime = in.readLong();
        this.duration = in.readInt();
        this.cover = in.readString();
        this.diff = in.readInt();
        this.showTime = in.readString();
    }
}
