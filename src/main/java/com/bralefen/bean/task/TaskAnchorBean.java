/*
 * Carries one task as eight strings, among them its id, category, title, description, limit,
 * finish and state, and passes them through an Android Parcel. No field is parsed here. The Parcel
 * constructor reads the strings back in the write order, and CREATOR uses it.
 */
package com.bralefen.bean.task;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskAnchorBean implements Parcelable {

    public String name;
    public String taskid;
    public String category;
    public String title;
    public String desc;
    public String limit;
    public String finish;
    public String state;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in exactly this order, since a Parcel stores values
        // without names; swapping two lines on one side silently swaps those fields.
        dest.writeString(this.name);
        dest.writeString(this.taskid);
        dest.writeString(this.category);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.limit);
        dest.writeString(this.finish);
        dest.writeString(this.state);
    }

    public TaskAnchorBean() {
    }

    protected TaskAnchorBean(Parcel in) {
        this.name = in.readString();
        this.taskid = in.readString();
        this.category = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.limit = in.readString();
        this.finish = in.readString();
        this.state = in.readString();
    }

    public static final Parcelable.Creator<TaskAnchorBean> CREATOR = new Parcelable.Creator<TaskAnchorBean>() {
        @Override
        public TaskAnchorBean createFromParcel(Parcel source) {
            return new TaskAnchorBean(source);
        }

        @Override
        public TaskAnchorBean[] newArray(int size) {
            return new TaskAnchorBean[size];
        }
    };
}
