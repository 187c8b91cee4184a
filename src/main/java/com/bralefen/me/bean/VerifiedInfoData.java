/*
 * Wraps a single VerifiedInfoBean and carries it, after BaseBean's data, through a Parcel as a
 * nested parcelable.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 实名认证上一条信息
 */
public class VerifiedInfoData extends BaseBean{
	public VerifiedInfoBean verifiedinfo;

	public VerifiedInfoData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        // The nested bean is written with flags 0 and its class name, so reading uses
        // VerifiedInfoBean's class loader; a null bean reads back as null.
        dest.writeParcelable(this.verifiedinfo, 0);
    }
	
	protected VerifiedInfoData(Parcel in) {
	    super(in);
        this.verifiedinfo = in.readParcelable(VerifiedInfoBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<VerifiedInfoData> CREATOR = new Parcelable.Creator<VerifiedInfoData>() {
		
		@Override
		public VerifiedInfoData createFromParcel(Parcel source) {
			return new VerifiedInfoData(source);
		}

		@Override
		public VerifiedInfoData[] newArray(int size) {
			return new VerifiedInfoData[size];
		}
	};
}
