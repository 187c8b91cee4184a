/*
 * Pairs a membership record from MineMemberInfo with the club it belongs to, and parcels the club
 * after the inherited fields. Equality and hashing look only at club, so collections treat two
 * records with equal clubs as the same entry whatever their member fields hold.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户加入的粉丝团信息，成员信息对象扩展
 */
public class MyJoinedClubInfo extends MineMemberInfo {
    /** 粉丝团信息 club */
    public ClubInfo club;

    // equals与hashCode需要同步处理！
    @Override
    public int hashCode() {
        // Must stay in step with equals: both depend on club alone, and a null club hashes to 0.
        return this.club != null ? this.club.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyJoinedClubInfo)) return false;
        MyJoinedClubInfo other = (MyJoinedClubInfo) o;
        // Two records with null clubs count as equal; with a club set, the result comes from
        // ClubInfo.equals, so two records with the same club but different uid or level are equal.
        return this.club != null ? this.club.equals(other.club) : other.club == null;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the MineMemberInfo fields, and the Parcel constructor reads it in that
        // same place.
        dest.writeParcelable(this.club, flags);
    }

    public MyJoinedClubInfo() {}

    protected MyJoinedClubInfo(Parcel in) {
        super(in);
        this.club = in.readParcelable(ClubInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<MyJoinedClubInfo> CREATOR = new Parcelable.Creator<MyJoinedClubInfo>() {
        @Override
        public MyJoinedClubInfo createFromParcel(Parcel source) {
            return new MyJoinedClubInfo(source);
        }

        @Override
        public MyJoinedClubInfo[] newArray(int size) {
            return new MyJoinedClubInfo[size];
        }
    };

}
