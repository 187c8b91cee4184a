/*
 * Top-level model of the first-charge response, holding one summary with the offer state and the
 * pack. As a Parcelable, writeToParcel writes the BaseBean part and then the summary, and the
 * Parcel constructor reads them back in that same order.
 */
package com.bralefen.firstcharge.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class FirstChargeBean extends BaseBean {
    public FirstChargeSummaryBean summary;

    @Override
    public String toString() {
        return "FirstChargeBean{" +
                "summary=" + summary +
                '}';
    }

    public static final Parcelable.Creator<FirstChargeBean> CREATOR = new Parcelable.Creator<FirstChargeBean>() {
        @Override
        public FirstChargeBean createFromParcel(Parcel source) {
            return new FirstChargeBean(source);
        }

        @Override
        public FirstChargeBean[] newArray(int size) {
            return new FirstChargeBean[size];
        }
    };

    public FirstChargeBean() {
    }

    protected FirstChargeBean(Parcel in) {
        super(in);
        // readParcelable uses the summary class's loader to find its CREATOR. A summary written as
        // null comes back as null.
        this.summary = in.readParcelable(FirstChargeSummaryBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.summary, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
