/*
 * Describes the current user's join state for a fan club, with an optional member record and an
 * intro string, and parcels those three fields in a fixed order. isValidMember reduces the state
 * to a yes/no check against the JoinStatus constants.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

public class MineJoinInfo implements Parcelable {
    public int joined;
    public MineMemberInfo member;
    public String privilege_intro;

    /**
     * Gives true only when joined is 1; 0 (none), 2 (pending) or any other number all give false.
     */
    public boolean isValidMember() {
        return joined == JoinStatus.STATUS_JOINED;
    }

    /**
     * Holds the integer codes that are stored in joined.
     */
    public interface JoinStatus {
        int STATUS_NONE = 0;
        int STATUS_JOINED = 1;
        int STATUS_PENDING = 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.joined);
        // member may be null; its class name is written along with it, so a MineMemberInfo
        // subclass comes back as that subclass.
        dest.writeParcelable(this.member, flags);
        dest.writeString(this.privilege_intro);
    }

    public MineJoinInfo() {
    }

    protected MineJoinInfo(Parcel in) {
        this.joined = in.readInt();
        // The class loader given here is the one used to find the class name that was recorded in
        // the parcel.
        this.member = in.readParcelable(MineMemberInfo.class.getClassLoader());
        this.privilege_intro = in.readString();
    }

    public static final Parcelable.Creator<MineJoinInfo> CREATOR = new Parcelable.Creator<MineJoinInfo>() {
        @Override
        public MineJoinInfo createFromParcel(Parcel source) {
            return new MineJoinInfo(source);
        }

        @Override
        public MineJoinInfo[] newArray(int size) {
            return new MineJoinInfo[size];
        }
    };
}
