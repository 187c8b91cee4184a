/*
 * Holds whether the user follows a live room and an int liveTs, both false or zero by default, and
 * parcels them as a byte flag followed by the int.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveFollowRemindBean implements Parcelable {

    public boolean isFollow = false;
    public int liveTs = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is byte then int, and the Parcel constructor reads them in that order; a non-zero
        // byte reads back as true.
        dest.writeByte(this.isFollow ? (byte) 1 : (byte) 0);
        dest.writeInt(this.liveTs);
    }

    public LiveFollowRemindBean() {
    }

    protected LiveFollowRemindBean(Parcel in) {
        this.isFollow = in.readByte() != 0;
        this.liveTs = in.readInt();
    }

    /**
     * Both creator callbacks forward to helpers that call the Parcel constructor or allocate an
     * array of the requested size.
     */
    public static final Creator<LiveFollowRemindBean> CREATOR = new Creator<LiveFollowRemindBean>() {
        public LiveFollowRemindBean parseParcel(Parcel source) {
            return new LiveFollowRemindBean(source);
        }

        public LiveFollowRemindBean[] newArrayOf(int size) {
            return new LiveFollowRemindBean[size];
        }

        @Override
        public LiveFollowRemindBean createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public LiveFollowRemindBean[] newArray(int size) {
            return newArrayOf(size);
        }
    };
}
