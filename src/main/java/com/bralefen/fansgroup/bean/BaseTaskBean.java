/*
 * Holds the shared fields of a task record (ids, club level, status, description) and flattens
 * them into an Android Parcel after the BaseBean part. Subclasses such as ClubMissionProgressBean
 * append their own fields behind these.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class BaseTaskBean extends BaseBean {
    public String task_id;
    /**
     * 战队id
     */
    public String club_id;
    /**
     * 战队等级
     */
    public int club_level;
    /**
     * 主播uid
     */
    public String anchor_uid;
    /**
     * 任务状态
     */
    public int status;
    /**
     * 任务描述
     */
    public String description;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, and the Parcel constructor reads them back with super(in)
        // before its own six values, so both sides must keep this exact order and these types.
        super.writeToParcel(dest, flags);
        dest.writeString(this.task_id);
        dest.writeString(this.club_id);
        dest.writeInt(this.club_level);
        dest.writeString(this.anchor_uid);
        dest.writeInt(this.status);
        dest.writeString(this.description);
    }

    public BaseTaskBean() {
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
}
