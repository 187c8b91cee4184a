/*
 * Wraps a list of room records and passes it through an Android Parcel as a typed list, rebuilt
 * element by element with TaskRecordBean.CREATOR.
 */
package com.bralefen.bean.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TaskRecordListBean implements Parcelable {
    public List<TaskRecordBean> rooms;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.rooms);
    }

    public TaskRecordListBean() {
    }

    protected TaskRecordListBean(Parcel in) {
        // A list written as null is read back as null, and an empty list is read back as an empty
        // ArrayList.
        this.rooms = in.createTypedArrayList(TaskRecordBean.CREATOR);
    }

    public static final Creator<TaskRecordListBean> CREATOR = new Creator<TaskRecordListBean>() {
        @Override
        public TaskRecordListBean createFromParcel(Parcel source) {
            return new TaskRecordListBean(source);
        }

        @Override
        public TaskRecordListBean[] newArray(int size) {
            return new TaskRecordListBean[size];
        }
    };
}
