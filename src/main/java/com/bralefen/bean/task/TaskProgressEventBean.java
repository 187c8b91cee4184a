/*
 * Signals a task progress update and carries only which kind of task it concerns, as an int,
 * through an Android Parcel.
 */
package com.bralefen.bean.task;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:进度更新
 */

public class TaskProgressEventBean implements Parcelable {

    /**
     * Values for type: 0 for TYPE_SUN_TASK and 1 for TYPE_AUTHOR_TASK. A new instance holds 0,
     * which matches TYPE_SUN_TASK.
     */
    public static int TYPE_SUN_TASK = 0;
    public static int TYPE_AUTHOR_TASK = 1;

    public int type;//类型主播or用户


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
    }

    public TaskProgressEventBean() {
    }

    protected TaskProgressEventBean(Parcel in) {
        this.type = in.readInt();
    }

    public static final Creator<TaskProgressEventBean> CREATOR = new Creator<TaskProgressEventBean>() {
        @Override
        public TaskProgressEventBean createFromParcel(Parcel source) {
            return new TaskProgressEventBean(source);
        }

        @Override
        public TaskProgressEventBean[] newArray(int size) {
            return new TaskProgressEventBean[size];
        }
    };
}
