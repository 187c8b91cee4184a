/*
 * Carries one linkid string through an Android Parcel. writeToParcel writes the BaseBean part
 * first and then linkid, and CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ConnectLinkBean extends BaseBean {


	/**
	 * linkid
	 */
	private String linkid;

	public String getLinkid() {
		return linkid;
	}

	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.linkid);
	}

	public ConnectLinkBean() {
	}

	/**
	 * The read order must mirror writeToParcel, with super(in) first and then linkid, or the
	 * string is read from the wrong position.
	 */
	protected ConnectLinkBean(Parcel in) {
		super(in);
		this.linkid = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ConnectLinkBean> CREATOR = new Parcelable.Creator<ConnectLinkBean>() {
		@Override
		public ConnectLinkBean createFromParcel(Parcel source) {
			return new ConnectLinkBean(source);
		}

		@Override
		public ConnectLinkBean[] newArray(int size) {
			return new ConnectLinkBean[size];
		}
	};
}
