/*
 * Parcelable gift version response that adds the totalnum and panel_fold_min_amount strings and a
 * list of platform version entries to the fields of BaseBean.
 */
package com.bralefen.detail.gift.model.version;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GiftVersionBean extends BaseBean {
	
	public String totalnum;
	public String panel_fold_min_amount;
	
	/**
	 * Stays null until assigned, and is parcelled as a typed list of GiftVersionList.
	 */
	public List<GiftVersionList> list = null;

    public GiftVersionBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's fields are written first and read first by super(in), so both sides
        // must keep that leading position.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.list);
        dest.writeString(this.totalnum);
        dest.writeString(this.panel_fold_min_amount);
    }

    protected GiftVersionBean(Parcel in) {
        super(in);
        // After the base fields, reads go list, totalnum, panel_fold_min_amount, matching the
        // write order exactly.
        this.list = in.createTypedArrayList(GiftVersionList.CREATOR);
        this.totalnum = in.readString();
        this.panel_fold_min_amount = in.readString();
    }

    public static final Parcelable.Creator<GiftVersionBean> CREATOR = new Parcelable.Creator<GiftVersionBean>() {
        @Override
        public GiftVersionBean createFromParcel(Parcel source) {
            return new GiftVersionBean(source);
        }

        @Override
        public GiftVersionBean[] newArray(int size) {
            return new GiftVersionBean[size];
        }
    };
}
