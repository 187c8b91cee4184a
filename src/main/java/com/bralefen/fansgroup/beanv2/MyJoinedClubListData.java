/*
 * Holds a list of joined-club records with the counters total, length, offset and the flag more,
 * and parcels them after BaseBean's data. Each list element is written and rebuilt through
 * MyJoinedClubInfo's own parcel methods, so its layout depends on that class and on
 * MineMemberInfo.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class MyJoinedClubListData extends BaseBean {
    public List<MyJoinedClubInfo> list;
    public int total;
    public int length;
    public int offset;
    public boolean more;

    public MyJoinedClubListData() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list is written as a null marker and comes back as null, not as an empty list.
        dest.writeTypedList(this.list);
        dest.writeInt(this.total);
        dest.writeInt(this.length);
        dest.writeInt(this.offset);
        // more is stored as byte 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected MyJoinedClubListData(Parcel in) {
        super(in);
        // The list elements are rebuilt through MyJoinedClubInfo.CREATOR, which matches the typed
        // list write in writeToParcel.
        this.list = in.createTypedArrayList(MyJoinedClubInfo.CREATOR);
        // The three ints are read in the order total, length, offset, the same as they were
        // written; swapping any two would quietly exchange their values.
        this.total = in.readInt();
        this.length = in.readInt();
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MyJoinedClubListData> CREATOR = new Parcelable.Creator<MyJoinedClubListData>() {
        @Override
        public MyJoinedClubListData createFromParcel(Parcel source) {
            return new MyJoinedClubListData(source);
        }

        @Override
        public MyJoinedClubListData[] newArray(int size) {
            return new MyJoinedClubListData[size];
        }
    };
}
