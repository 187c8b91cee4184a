/*
 * Carries one linkid string through an Android Parcel. writeToParcel writes the BaseBean part
 * first and then linkid, and CREATOR rebuilds instances through the protected Parcel constructor
 * in that same order.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class InviteConnectLinkBean extends BaseBean {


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

	public InviteConnectLinkBean() {
	}

	/**
	 * super(in) must run before linkid is read, matching the write order, or the string is taken
	 * from the wrong position.
	 */
	protected InviteConnectLinkBean(Parcel in) {
		super(in);
		this.linkid = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<InviteConnectLinkBean> CREATOR = new Parcelable.Creator<InviteConnectLinkBean>() {
		@Override
		public InviteConnectLinkBean createFromParcel(Parcel source) {
			return new InviteConnectLinkBean(source);
		}

		@Override
		public InviteConnectLinkBean[] newArray(int size) {
			return new InviteConnectLinkBean[size];
		}
	};
}
