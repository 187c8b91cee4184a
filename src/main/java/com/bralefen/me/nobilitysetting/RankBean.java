/*
 * Parcelable holder for one page of rank data: the ranked entries, the current user's own entry, a
 * paging offset and whether more pages exist. The constructor reads fields in exactly the order
 * writeToParcel writes them: list, own entry, offset, flag. Reordering one side would corrupt the
 * rest.
 */
package com.bralefen.me.nobilitysetting;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RankBean implements Parcelable {
    public ArrayList<RankInfoBean> rank;
    public RankMeBean my;
    public int offset;
    public boolean more;

    public RankBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.rank);
        dest.writeParcelable(this.my, flags);
        dest.writeInt(this.offset);
        // The boolean is stored as a byte, 1 or 0. The constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected RankBean(Parcel in) {
        // writeTypedList writes -1 for a null list and createTypedArrayList returns null for it,
        // so a null rank survives the round trip.
        this.rank = in.createTypedArrayList(RankInfoBean.CREATOR);
        this.my = in.readParcelable(RankMeBean.class.getClassLoader());
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
    }

    /**
     * createFromParcel and newArray delegate to the helper methods, which call the protected
     * constructor and allocate the array.
     */
    public static final Parcelable.Creator<RankBean> CREATOR = new Parcelable.Creator<RankBean>() {
        public RankBean createRankBean(Parcel source) {
            return new RankBean(source);
        }

        public RankBean[] newRankBeanArray(int size) {
            return new RankBean[size];
        }

        @Override
        public RankBean createFromParcel(Parcel source) {
            return createRankBean(source);
        }

        @Override
        public RankBean[] newArray(int size) {
            return newRankBeanArray(size);
        }
    };
}
