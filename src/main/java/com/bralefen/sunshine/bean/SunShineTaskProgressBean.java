/*
 * Describes one step of a sunshine task's progress: which attempt it is, the sunshine earned and
 * available, durations, and three 0/1 status flags. getTaskState folds those flags into one of
 * four STATE codes. A separate isLast marker, set by the caller through setLast, is carried
 * through the Parcel along with the other fields.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 阳光任务进度
 */

public class SunShineTaskProgressBean implements Parcelable {

    public int times; //第几次

    public int min;
    public int sun; //当前领取到的阳光
    public int total_sun; //总共可领取的阳光
    public int total_duration;
    public int diff_duration;
    public int is_finish; //1:完成 该任务 Number
    public int is_receive; //1:已领 该任务 Number
    public int is_doing;  //1:进行中 该任务 Number

    /**
     * Set only through setLast, so it stays false until a caller marks this step. It is still
     * written to the Parcel, as the final byte.
     */
    private boolean isLast;

    /**
     * These are the codes returned by getTaskState. They differ from SunShineTaskBean.TaskState,
     * where 1 to 3 mean other things, so the two sets must not be mixed.
     */
    public static final int STATE_UNDO = 1; //任务未完成
    public static final int STATE_DOING = 2; //任务进行中
    public static final int STATE_CAN_RECEIVE = 3; //完成可领状态
    public static final int STATE_RECEIVED = 4; //任务已领

    public SunShineTaskProgressBean() {
    }

    /**
     * Checks the flags in priority order: received, then finished, then doing; the first one equal
     * to 1 wins. For example, is_finish 1 with is_doing 1 gives STATE_CAN_RECEIVE (3), and all
     * three at 0 give STATE_UNDO (1). Only the exact value 1 counts, so 2 or -1 reads as not set.
     */
    public int getTaskState() {
        int result = STATE_UNDO;
        if (is_receive == 1) {
            result = STATE_RECEIVED;
        } else if (is_finish == 1) {
            result = STATE_CAN_RECEIVE;
        } else if (is_doing == 1) {
            result = STATE_DOING;
        }
        return result;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public boolean isLast() {
        return isLast;
    }

    @Override
    public String toString() {
        return "SunShineTaskProgressBean{" +
                "times=" + times +
                ", min=" + min +
                ", sun=" + sun +
                ", total_sun=" + total_sun +
                ", total_duration=" + total_duration +
                ", diff_duration=" + diff_duration +
                ", is_finish=" + is_finish +
                ", is_receive=" + is_receive +
                ", is_doing=" + is_doing +
                ", isLast=" + isLast +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.times);
        dest.writeInt(this.min);
        dest.writeInt(this.sun);
        dest.writeInt(this.total_sun);
        dest.writeInt(this.total_duration);
        dest.writeInt(this.diff_duration);
        dest.writeInt(this.is_finish);
        dest.writeInt(this.is_receive);
        dest.writeInt(this.is_doing);
        // The boolean goes out as one byte and must stay the final write, matching the
        // constructor's final readByte.
        dest.writeByte(this.isLast ? (byte) 1 : (byte) 0);
    }

    protected SunShineTaskProgressBean(Parcel in) {
        this.times = in.readInt();
        this.min = in.readInt();
        this.sun = in.readInt();
        this.total_sun = in.readInt();
        this.total_duration = in.readInt();
        this.diff_duration = in.readInt();
        this.is_finish = in.readInt();
        this.is_receive = in.readInt();
        this.is_doing = in.readInt();
        this.isLast = in.readByte() != 0;
    }

    public static final Creator<SunShineTaskProgressBean> CREATOR = new Creator<SunShineTaskProgressBean>() {
        @Override
        public SunShineTaskProgressBean createFromParcel(Parcel source) {
            return new SunShineTaskProgressBean(source);
        }

        @Override
        public SunShineTaskProgressBean[] newArray(int size) {
            return new SunShineTaskProgressBean[size];
        }
    };
}
