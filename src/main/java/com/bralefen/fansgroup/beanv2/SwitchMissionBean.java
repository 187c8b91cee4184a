/*
 * Carries a task id, club id, anchor uid and an integer status, and parcels them after BaseBean's
 * data. The Parcel constructor reads the four fields in the order they were written.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class SwitchMissionBean extends BaseBean {
    public String task_id;
    public String club_id;
    public String anchor_uid;
    /** 切换状态 status */
    public int status;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean writes its data first, so the fields here follow it in the parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(this.task_id);
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        // status is written last as an int, so it has to be read last with readInt.
        dest.writeInt(this.status);
    }

    public SwitchMissionBean() {}

    protected SwitchMissionBean(Parcel in) {
        // Reads past BaseBean's data so that task_id is read from where the writer put it.
        super(in);
        this.task_id = in.readString();
        this.club_id = in.readString();
        this.anchor_uid = in.readString();
        this.status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SwitchMissionBean> CREATOR = new Parcelable.Creator<SwitchMissionBean>() {
        @Override
        public SwitchMissionBean createFromParcel(Parcel source) {
            return new SwitchMissionBean(source);
        }

        @Override
        public SwitchMissionBean[] newArray(int size) {
            return new SwitchMissionBean[size];
        }
    };
}
