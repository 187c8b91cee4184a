/*
 * Adds the user_info object to the fields of MineMemberInfo and parcels it after the superclass's
 * fields, so the Parcel constructor reads it in the same place.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class MemberInfo extends MineMemberInfo {
    public AuchorBean user_info;

    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writing user_info last keeps the MineMemberInfo part of the parcel in the same layout as
        // for a plain MineMemberInfo.
        dest.writeParcelable(this.user_info, flags);
    }

    public MemberInfo() {}

    protected MemberInfo(Parcel in) {
        super(in);
        // Reads the superclass fields first, so this read starts exactly where user_info was
        // written.
        this.user_info = in.readParcelable(AuchorBean.class.getClassLoader());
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
