/*
 * Holds one fan-club membership record and parcels every field in declaration order. MemberInfo
 * and MyJoinedClubInfo extend it: each calls this writer or reader first and then appends its own
 * field. A change to the order or width of any field here therefore also moves every subclass
 * field, and it must be made in both writeToParcel and the Parcel constructor.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

public class MineMemberInfo implements Parcelable {
    public String id;
    /** 我的UID uid */
    public String uid;
    public String role;
    public String club_id;
    public String anchor_uid;
    /** 我的状态 status */
    public int status;
    /** 经验值 level_score */
    public long level_score;
    public String join_time;
    public String expire_time;
    public String create_time;
    public String modify_time;
    /** 等级 level */
    public int level;

    public MineMemberInfo() {}

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.role);
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeInt(this.status);
        // level_score is a long and is written with writeLong; reading it with readInt instead
        // would leave every later field misaligned.
        dest.writeLong(this.level_score);
        dest.writeString(this.join_time);
        dest.writeString(this.expire_time);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        dest.writeInt(this.level);
    }

    /**
     * Protected so that subclass Parcel constructors can read these fields before their own.
     */
    protected MineMemberInfo(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.role = in.readString();
        this.club_id = in.readString();
        this.anchor_uid = in.readString();
        this.status = in.readInt();
        this.level_score = in.readLong();
        this.join_time = in.readString();
        this.expire_time = in.readString();
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.level = in.readInt();
    }

    public static final Parcelable.Creator<MineMemberInfo> CREATOR = new Parcelable.Creator<MineMemberInfo>() {
        @Override
        public MineMemberInfo createFromParcel(Parcel source) {
            return new MineMemberInfo(source);
        }

        @Override
        public MineMemberInfo[] newArray(int size) {
            return new MineMemberInfo[size];
        }
    };
}
