/*
 * Summary record for a follow list, passed as a Parcelable: newest and last-opened item times,
 * total and unread counts, the backing table's name and an old-data flag. Column holds one string
 * key per field, each equal to that field's name.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 	关注推送
 */
public class PushFollowerIndex implements Parcelable  {

    public class Column {
        public static final String startTime = "startTime";
        public static final String endTime = "endTime";
        public static final String count = "count";
        public static final String unreadCount = "unreadCount";
        public static final String tableName = "tableName";
        public static final String isOldData = "isOldData";
    }

    /**
     * 关注列表最新收到的一条数据时间
     */
    public long startTime;

    /**
     * 关注列表上次打开的第一条数据时间
     */
    public long endTime;
    /**
     * 总条目数
     */
    public int count;

    /**
     * 未读条目数
     */
    public int unreadCount;

    /**
     * 对应的数据表名称
     */
    public String tableName;

    /**
     * 是否旧数据
     */
    public int isOldData;

    /**
     * Leaves every number at 0 and tableName null until the caller fills them.
     */
    public PushFollowerIndex() {
    }

    protected PushFollowerIndex(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.count = in.readInt();
        this.unreadCount = in.readInt();
        this.tableName = in.readString();
        this.isOldData = in.readInt();
    }

    /**
     * Write order must match the Parcel constructor: two longs, two ints, a string, then an int.
     * Reordering either side swaps values between fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.count);
        dest.writeInt(this.unreadCount);
        dest.writeString(this.tableName);
        dest.writeInt(this.isOldData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushFollowerIndex> CREATOR = new Creator<PushFollowerIndex>() {
        @Override
        public PushFollowerIndex createFromParcel(Parcel source) {
            return new PushFollowerIndex(source);
        }

        @Override
        public PushFollowerIndex[] newArray(int size) {
            return new PushFollowerIndex[size];
        }
    };
}
