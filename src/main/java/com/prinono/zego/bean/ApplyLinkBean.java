/*
 * Carries a single applyid string, which writeToParcel writes to an Android Parcel after the
 * BaseBean part. The Parcel constructor reads it back in the same order, and CREATOR uses that
 * constructor to rebuild instances.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ApplyLinkBean extends BaseBean {


	public String applyid;

	@Override
	public String toString() {
		return "ApplyLinkBean{" +
				"applyid='" + applyid + '\'' +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.applyid);
	}

	public ApplyLinkBean() {
	}

	/**
	 * Must read in the order writeToParcel writes: the BaseBean part first, then applyid.
	 */
	protected ApplyLinkBean(Parcel in) {
		super(in);
		this.applyid = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApplyLinkBean> CREATOR = new Parcelable.Creator<ApplyLinkBean>() {
		@Override
		public ApplyLinkBean createFromParcel(Parcel source) {
			return new ApplyLinkBean(source);
		}

		@Override
		public ApplyLinkBean[] newArray(int size) {
			return new ApplyLinkBean[size];
		}
	};
}
