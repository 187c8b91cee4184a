/*
 * Holds the offer state from the server: whether the offer is inside its time window, whether the
 * user has already charged, and the one pack on offer. isFirstChargeValid accepts it only with
 * is_in_time true, first_charged false and a pack whose gift_list is not empty.
 */
package com.bralefen.firstcharge.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class FirstChargeSummaryBean extends BaseBean {
    public boolean is_in_time;
    public boolean first_charged;
    /**
     * A single FirstChargePackBean; the gifts themselves are in its gift_list.
     */
    public FirstChargePackBean pack_list;

    @Override
    public String toString() {
        return "FirstChargeSummaryBean{" +
                "is_in_time=" + is_in_time +
                ", first_charged=" + first_charged +
                ", pack_list=" + pack_list +
                '}';
    }

    public static final Parcelable.Creator<FirstChargeSummaryBean> CREATOR = new Parcelable.Creator<FirstChargeSummaryBean>() {
        @Override
        public FirstChargeSummaryBean createFromParcel(Parcel source) {
            return new FirstChargeSummaryBean(source);
        }

        @Override
        public FirstChargeSummaryBean[] newArray(int size) {
            return new FirstChargeSummaryBean[size];
        }
    };

    public FirstChargeSummaryBean() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.is_in_time ? (byte) 1 : (byte) 0);
        dest.writeByte(this.first_charged ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.pack_list, flags);
    }

    protected FirstChargeSummaryBean(Parcel in) {
        super(in);
        // Any nonzero byte reads as true. The order is_in_time, first_charged, then the pack must
        // match writeToParcel.
        this.is_in_time = in.readByte() != 0;
        this.first_charged = in.readByte() != 0;
        this.pack_list = in.readParcelable(FirstChargePackBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
