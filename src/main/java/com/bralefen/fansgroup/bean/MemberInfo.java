/*
 * Adds the joining user's anchor info to the MineMemberInfo data, parcels it after everything the
 * superclass writes, and reads it back from the same position.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class MemberInfo extends MineMemberInfo {
    public AuchorBean user_info;//入会人的信息

    public MemberInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.user_info, flags);
    }

    protected MemberInfo(Parcel in) {
        super(in);
        // super(in) has to consume the superclass fields first; user_info may be null and is
        // resolved with the AuchorBean class loader.
        this.user_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            return new MemberInfo(source);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
}
