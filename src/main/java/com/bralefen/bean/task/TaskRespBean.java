/*
 * Holds the result of a task request: user id, amount, level and experience, start time, ticket,
 * the author-side exp and level, and a nested TaskStateBean. These are passed through an Android
 * Parcel after the base class's data. toString prints every field and expands states through
 * TaskStateBean.toString. The Parcel constructor reads in exactly the write order, and CREATOR
 * calls it.
 */
package com.bralefen.bean.task;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class TaskRespBean extends BaseBean {

    public String uid;
    public int amount;
    public int level;//等级
    public long exp;//经验值
    public String starttime;
    public String ticket;
    public long authorexp;//魅力值
    public int authorlevel;//人气值等级
    public TaskStateBean states;

    @Override
    public String toString() {
        return "TaskRespBean{" +
                "uid='" + uid + '\'' +
                ", amount=" + amount +
                ", level=" + level +
                ", exp=" + exp +
                ", starttime='" + starttime + '\'' +
                ", ticket='" + ticket + '\'' +
                ", authorexp=" + authorexp +
                ", authorlevel=" + authorlevel +
                ", states=" + states +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeInt(this.amount);
        dest.writeInt(this.level);
        // exp and authorexp are longs and the other numbers are ints. Each read in the constructor
        // must use the matching readLong or readInt at the same position, or every later field
        // shifts.
        dest.writeLong(this.exp);
        dest.writeString(this.starttime);
        dest.writeString(this.ticket);
        dest.writeLong(this.authorexp);
        dest.writeInt(this.authorlevel);
        // states goes last with its class name; readParcelable uses TaskStateBean's loader and
        // returns null when states was null.
        dest.writeParcelable(this.states, flags);
    }

    public TaskRespBean() {
    }

    protected TaskRespBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.amount = in.readInt();
        this.level = in.readInt();
        this.exp = in.readLong();
        this.starttime = in.readString();
        this.ticket = in.readString();
        this.authorexp = in.readLong();
        this.authorlevel = in.readInt();
        this.states = in.readParcelable(TaskStateBean.class.getClassLoader());
    }

    public static final Creator<TaskRespBean> CREATOR = new Creator<TaskRespBean>() {
        @Override
        public TaskRespBean createFromParcel(Parcel source) {
            return new TaskRespBean(source);
        }

        @Override
        public TaskRespBean[] newArray(int size) {
            return new TaskRespBean[size];
        }
    };
}
