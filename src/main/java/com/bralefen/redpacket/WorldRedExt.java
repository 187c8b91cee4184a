/*
 * Holds a world red packet's level, show_time and live_count so they can travel in a Parcel and,
 * through the @Expose marks, be included when Gson writes only exposed fields.
 * WorldRedPacketFrament builds one from the chosen tier and posts it as the ext parameter.
 */
package com.bralefen.redpacket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class WorldRedExt implements Parcelable {
    @Expose
    public int level;
    @Expose
    public int show_time;
    @Expose
    public int live_count;

    public WorldRedExt(int level, int showTime, int liveCount) {
        this.level = level;
        this.show_time = showTime;
        this.live_count = liveCount;
    }

    /**
     * Reads the ints in the order writeToParcel writes them; if either order changes without the
     * other, the fields come back swapped.
     */
    protected WorldRedExt(Parcel in) {
        level = in.readInt();
        show_time = in.readInt();
        live_count = in.readInt();
    }

    public static final Creator<WorldRedExt> CREATOR = new Creator<WorldRedExt>() {
        @Override
        public WorldRedExt createFromParcel(Parcel in) {
            return new WorldRedExt(in);
        }

        @Override
        public WorldRedExt[] newArray(int size) {
            return new WorldRedExt[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(show_time);
        dest.writeInt(live_count);
    }
}
