/*
 * Parcelable holder for a list of banner cards. When written, it appends the cards after the base
 * fields. When created from a Parcel, it reads them back in the same order, and CREATOR builds
 * instances through the protected Parcel constructor.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.fansgroup.beanv2.BannerItem;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class BannerBean extends BaseBean {

    public List<BannerItem> cards;

    public BannerBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(cards);
    }

    protected BannerBean(Parcel in) {
        super(in);
        // This read must stay after super(in) to match the write order in writeToParcel. A null
        // cards list written by writeTypedList comes back as null.
        this.cards = in.createTypedArrayList(BannerItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

	public static final Parcelable.Creator<BannerBean> CREATOR = new Parcelable.Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
