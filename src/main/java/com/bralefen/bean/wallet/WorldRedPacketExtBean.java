/*
 * Three int settings attached to a world red packet, parcelled directly in the order show_time,
 * level, live_count. WorldRedPacketItemBean treats show_time as seconds, multiplying it by 1000
 * for showMainTime, and copies live_count into its fly count in init.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public class WorldRedPacketExtBean implements Parcelable {
    public WorldRedPacketExtBean() {
        super();
    }

    /**
     * In seconds; a value below 1 makes WorldRedPacketItemBean.isShowMain fall back to 30000 ms.
     */
    public int show_time;
    public int level;

    /**
     * Starting value for the item's flyCount, the number of fly signals it can still give.
     */
    public int live_count;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.show_time);
        dest.writeInt(this.level);
        dest.writeInt(this.live_count);
    }

    protected WorldRedPacketExtBean(Parcel in) {
        this.show_time = in.readInt();
        this.level = in.readInt();
        this.live_count = in.readInt();
    }

    public static final Parcelable.Creator<WorldRedPacketExtBean> CREATOR = new Parcelable.Creator<WorldRedPacketExtBean>() {
        @Override
        public WorldRedPacketExtBean createFromParcel(Parcel source) {
            return new WorldRedPacketExtBean(source);
        }

        @Override
        public WorldRedPacketExtBean[] newArray(int size) {
            return new WorldRedPacketExtBean[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "WorldRedPacketExtBean{" +
                "show_time=" + show_time +
                ", level=" + level +
                ", live_count=" + live_count +
                '}';
    }
}
