/*
 * Records a room id with a duration as a long and passes the pair through an Android Parcel. The
 * Parcel constructor reads roomid and then duration, matching the write order, and CREATOR calls
 * it.
 */
package com.bralefen.bean.task;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskRecordBean implements Parcelable {
    public String roomid;
    public long duration;

    public TaskRecordBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomid);
        // writeLong keeps the full 64-bit value, so the read side must use readLong at the same
        // position.
        dest.writeLong(this.duration);
    }

    protected TaskRecordBean(Parcel in) {
        this.roomid = in.readString();
        this.duration = in.readLong();
    }

    public static final Creator<TaskRecordBean> CREATOR = new Creator<TaskRecordBean>() {
        @Override
        public TaskRecordBean createFromParcel(Parcel source) {
            return new TaskRecordBean(source);
        }

        @Override
        public TaskRecordBean[] newArray(int size) {
            return new TaskRecordBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
