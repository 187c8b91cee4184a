/*
 * Extends BaseBean with task id, club id, club level, anchor id, status and description, and
 * passes them through an Android Parcel after the base class's data. Both writeToParcel and the
 * Parcel constructor call super first, so the base part precedes the six fields here, whose order
 * must match on both sides.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class BaseTaskBean extends BaseBean{
    public String task_id;
    public String club_id;
    /**
     * club_level and status are ints placed between the strings, so swapping lines on one side
     * only would make a string read land on int data.
     */
    public int club_level;
    public String anchor_uid;
    public int status;
    public String description;

    public BaseTaskBean() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.task_id);
        dest.writeString(this.club_id);
        dest.writeInt(this.club_level);
        dest.writeString(this.anchor_uid);
        dest.writeInt(this.status);
        dest.writeString(this.description);
    }

    protected BaseTaskBean(Parcel in) {
        super(in);
        this.task_id = in.readString();
        this.club_id = in.readString();
        this.club_level = in.readInt();
        this.anchor_uid = in.readString();
        this.status = in.readInt();
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseTaskBean> CREATOR = new Creator<BaseTaskBean>() {
        @Override
        public BaseTaskBean createFromParcel(Parcel source) {
            return new BaseTaskBean(source);
        }

        @Override
        public BaseTaskBean[] newArray(int size) {
            return new BaseTaskBean[size];
        }
    };
}
