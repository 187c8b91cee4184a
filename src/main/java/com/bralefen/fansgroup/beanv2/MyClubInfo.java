/*
 * Holds a fan club's identity, logo, level and score figures, and parcels them after BaseBean's
 * data. The parcel order is not the declaration order, so the Parcel constructor follows
 * writeToParcel line by line rather than the list of fields.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class MyClubInfo extends BaseBean {
    /** 粉丝团id club_id */
    public String club_id;
    /** 粉丝团名字 club_name */
    public String club_name;
    public String club_description;
    public String club_logo;
    /** 当前等级 level */
    public int level;
    /** 经验值 level_score */
    public long level_score;
    public long target_level_score;
    /** 主播uid anchor_uid */
    public String anchor_uid;

    public MyClubInfo() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.club_id);
        dest.writeString(this.club_name);
        dest.writeString(this.club_description);
        // level_score is written before level here, although it is declared after it; the reader
        // follows this same order.
        dest.writeLong(this.level_score);
        dest.writeInt(this.level);
        // target_level_score goes out as a long directly after level.
        dest.writeLong(this.target_level_score);
        // club_logo is written near the end, not beside club_description where it is declared.
        dest.writeString(this.club_logo);
        dest.writeString(this.anchor_uid);
    }

    protected MyClubInfo(Parcel in) {
        // BaseBean's data has to be read first, because the writer put it in front.
        super(in);
        this.club_id = in.readString();
        this.club_name = in.readString();
        this.club_description = in.readString();
        this.level_score = in.readLong();
        this.level = in.readInt();
        this.target_level_score = in.readLong();
        this.club_logo = in.readString();
        this.anchor_uid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MyClubInfo> CREATOR = new Parcelable.Creator<MyClubInfo>() {
        @Override
        public MyClubInfo createFromParcel(Parcel source) {
            return new MyClubInfo(source);
        }

        @Override
        public MyClubInfo[] newArray(int size) {
            return new MyClubInfo[size];
        }
    };
}
