// Stand-in for the task ticket bean that the app's code keeps in the xUtils package (not served by any registry here): a watch task's ticket and category, parcelable.
package com.lidroid.xutils;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskTicket implements Parcelable {
    public String ticket;
    public String catestr;

    public TaskTicket() {
    }

    protected TaskTicket(Parcel in) {
        ticket = in.readString();
        catestr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticket);
        dest.writeString(catestr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaskTicket> CREATOR = new Creator<TaskTicket>() {
        @Override
        public TaskTicket createFromParcel(Parcel source) {
            return new TaskTicket(source);
        }

        @Override
        public TaskTicket[] newArray(int size) {
            return new TaskTicket[size];
        }
    };
}
