/*
 * Holds the parameters of a task request: user id, task id, ticket, extra data, category string
 * and room ids, and passes them through an Android Parcel. toString prints every field. The Parcel
 * constructor reads them in the same order they are written, and CREATOR calls it.
 */
package com.bralefen.bean.task;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskReqBean implements Parcelable {

    public String uid;
    /**
     * The only numeric field; it is written with writeInt and must be read with readInt at the
     * same position.
     */
    public int taskid;//	任务id 必须
    public String ticket;
    public String ext;
    public String catestr;
    public String roomids;

    @Override
    public String toString() {
        // Unset strings print as null inside quotes, for example uid='null', while taskid prints
        // bare.
        return "TaskReqBean{" +
                "uid='" + uid + '\'' +
                ", taskid=" + taskid +
                ", ticket='" + ticket + '\'' +
                ", ext='" + ext + '\'' +
                ", catestr='" + catestr + '\'' +
                ", roomids='" + roomids + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeInt(this.taskid);
        dest.writeString(this.ticket);
        dest.writeString(this.ext);
        dest.writeString(this.catestr);
        dest.writeString(this.roomids);
    }

    public TaskReqBean() {
    }

    protected TaskReqBean(Parcel in) {
        this.uid = in.readString();
        this.taskid = in.readInt();
        this.ticket = in.readString();
        this.ext = in.readString();
        this.catestr = in.readString();
        this.roomids = in.readString();
    }

    public static final Parcelable.Creator<TaskReqBean> CREATOR = new Parcelable.Creator<TaskReqBean>() {
        @Override
        public TaskReqBean createFromParcel(Parcel source) {
            return new TaskReqBean(source);
        }

        @Override
        public TaskReqBean[] newArray(int size) {
            return new TaskReqBean[size];
        }
    };
}
