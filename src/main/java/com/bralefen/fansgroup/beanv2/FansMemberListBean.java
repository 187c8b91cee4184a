/*
 * Holds one page of fan-club members together with the club, the current user's member entry and a
 * separately carried member, and moves it between Android components as a Parcel. The writer first
 * lets BaseBean write its own data, then writes its own fields, and the Parcel constructor reads
 * them back in exactly that order. Any field added must go into both methods at the same position.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class FansMemberListBean extends BaseBean {
    /** 会员 members */
    public ArrayList<MemberInfo> list;
    public int offset;
    public int total;
    public boolean more;
    public ClubInfo club;
    /** 我的my */
    public MemberInfo my;
    public MemberInfo colonel;

    public FansMemberListBean() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list is written as a null marker, and createTypedArrayList then gives back null
        // rather than an empty list.
        dest.writeTypedList(this.list);
        dest.writeInt(this.offset);
        dest.writeInt(this.total);
        // A boolean becomes byte 1 or 0, and on reading any nonzero byte counts as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        // writeParcelable records each object's class name, so a null field survives the round
        // trip as null.
        dest.writeParcelable(this.club, flags);
        dest.writeParcelable(this.my, flags);
        dest.writeParcelable(this.colonel, flags);
    }

    protected FansMemberListBean(Parcel in) {
        // Must run first so the read position is past BaseBean's data before this class reads its
        // own fields.
        super(in);
        // Each element is rebuilt through MemberInfo.CREATOR, which matches the writeTypedList
        // call in the writer.
        this.list = in.createTypedArrayList(MemberInfo.CREATOR);
        this.offset = in.readInt();
        this.total = in.readInt();
        this.more = in.readByte() != 0;
        this.club = in.readParcelable(ClubInfo.class.getClassLoader());
        this.my = in.readParcelable(MemberInfo.class.getClassLoader());
        this.colonel = in.readParcelable(MemberInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FansMemberListBean> CREATOR = new Parcelable.Creator<FansMemberListBean>() {
        @Override
        public FansMemberListBean createFromParcel(Parcel source) {
            return new FansMemberListBean(source);
        }

        @Override
        public FansMemberListBean[] newArray(int size) {
            return new FansMemberListBean[size];
        }
    };
}
