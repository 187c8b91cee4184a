/*
 * Describes one task's state as two id strings, an int state and a list of progress entries, and
 * passes them through an Android Parcel. toString prints the fields, with progress shown through
 * the list's own toString. The Parcel constructor reads the fields in write order, and CREATOR
 * calls it.
 */
package com.bralefen.bean.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.sunshine.bean.SunShineTaskProgressBean;

import java.util.List;

public class TaskStateBean implements Parcelable {

    public String taskid;
    public String category;
    public int state;//任务状态，0:未完成;
    public List<SunShineTaskProgressBean> progress;

    public TaskStateBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskid);
        dest.writeString(this.category);
        dest.writeInt(this.state);
        // The progress list is written last and rebuilt with SunShineTaskProgressBean.CREATOR; a
        // null list comes back as null.
        dest.writeTypedList(this.progress);
    }

    @Override
    public String toString() {
        return "TaskStateBean{" +
                "taskid='" + taskid + '\'' +
                ", category='" + category + '\'' +
                ", state=" + state +
                ", progress=" + progress +
                '}';
    }

    protected TaskStateBean(Parcel in) {
        this.taskid = in.readString();
        this.category = in.readString();
        this.state = in.readInt();
        this.progress = in.createTypedArrayList(SunShineTaskProgressBean.CREATOR);
    }

    public static final Creator<TaskStateBean> CREATOR = new Creator<TaskStateBean>() {
        @Override
        public TaskStateBean createFromParcel(Parcel source) {
            return new TaskStateBean(source);
        }

        @Override
        public TaskStateBean[] newArray(int size) {
            return new TaskStateBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
