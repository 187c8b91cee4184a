/*
 * Carries a user's club membership: the club id and name, the member level and an anchor uid. It
 * is Parcelable so it can travel in Intents and Bundles, and writeToParcel and the Parcel
 * constructor handle the four fields in the same order: string, string, int, string.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubBean implements Parcelable {
    public String club_id; // 俱乐部id. String
    public String club_name; // club_name (string): 俱乐部名称
    /**
     * Read back with readInt in the third slot. Reordering the writes below without changing the
     * reads would swap this value with a string.
     */
    public int member_level; // member_level (int): 成员等级: 0-普通成员,1-管理员,2-助理经纪,3-经纪人
    public String anchor_uid;

    public ClubBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.club_id);
        dest.writeString(this.club_name);
        dest.writeInt(this.member_level);
        dest.writeString(this.anchor_uid);
    }

    protected ClubBean(Parcel in) {
        this.club_id = in.readString();
        this.club_name = in.readString();
        this.member_level = in.readInt();
        this.anchor_uid = in.readString();
    }

    public static final Parcelable.Creator<ClubBean> CREATOR = new Parcelable.Creator<ClubBean>() {
        @Override
        public ClubBean createFromParcel(Parcel source) {
            return new ClubBean(source);
        }

        @Override
        public ClubBean[] newArray(int size) {
            return new ClubBean[size];
        }
    };
}
