/*
 * Describes one club and is identified by club_id alone: equals and hashCode both look only at
 * that string. Sets and maps therefore treat two snapshots of the same club as one entry even when
 * level or score differ. isMaxLevel compares level with the cap of 20, and the Parcel methods
 * flatten every field plus the nested anchor info.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/**
 * 战队信息
 */
public class ClubInfo implements Parcelable {
    public static final int MAX_LEVEL = 20;
    public String club_id;
    public String anchor_uid;
    public String colonel_uid;
    public String club_name;
    public String club_description;
    public String club_logo;
    public int level;
    public long members;
    public long level_score;
    public long target_level_score;
    public String club_flag;
    public int status;
    public String create_time;
    public String modify_time;
    public AuchorBean anchor_info;

    public ClubInfo() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // club_id is dereferenced here and in hashCode, so it has to be non-null whenever an
        // instance is compared or hashed.
        if (!(obj instanceof ClubInfo)) return false;

        ClubInfo clubInfo = (ClubInfo) obj;

        return club_id.equals(clubInfo.club_id);
    }

    @Override
    public int hashCode() {
        return club_id.hashCode();
    }

    public boolean isMaxLevel() {
        // Uses >= so a level of 20, or any value above it, counts as maxed; 19 returns false.
        return level >= MAX_LEVEL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order differs from declaration order (members and level_score come before
        // club_logo, level near the end), and the Parcel constructor follows this write order, not
        // the field list.
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeString(this.colonel_uid);
        dest.writeString(this.club_name);
        dest.writeString(this.club_description);
        dest.writeLong(this.members);
        dest.writeLong(this.level_score);
        dest.writeString(this.club_logo);
        dest.writeString(this.club_flag);
        dest.writeInt(this.status);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        dest.writeInt(this.level);
        dest.writeLong(this.target_level_score);
        dest.writeParcelable(this.anchor_info, flags);
    }

    protected ClubInfo(Parcel in) {
        this.club_id = in.readString();
        this.anchor_uid = in.readString();
        this.colonel_uid = in.readString();
        this.club_name = in.readString();
        this.club_description = in.readString();
        this.members = in.readLong();
        this.level_score = in.readLong();
        this.club_logo = in.readString();
        this.club_flag = in.readString();
        this.status = in.readInt();
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.level = in.readInt();
        this.target_level_score = in.readLong();
        // anchor_info is read last and may be null; readParcelable resolves its stored class with
        // the AuchorBean loader.
        this.anchor_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<ClubInfo> CREATOR = new Creator<ClubInfo>() {
        @Override
        public ClubInfo createFromParcel(Parcel source) {
            return new ClubInfo(source);
        }

        @Override
        public ClubInfo[] newArray(int size) {
            return new ClubInfo[size];
        }
    };
}
