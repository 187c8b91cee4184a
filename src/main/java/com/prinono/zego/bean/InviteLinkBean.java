/*
 * Carries one inviteid string through an Android Parcel. writeToParcel writes the BaseBean part
 * first and then inviteid, and CREATOR rebuilds instances through the protected Parcel
 * constructor.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class InviteLinkBean extends BaseBean {


	/**
	 * inviteid
	 */
	private String inviteid;

	public String getInviteid() {
		return inviteid;
	}

	public void setInviteid(String inviteid) {
		this.inviteid = inviteid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.inviteid);
	}

	public InviteLinkBean() {
	}

	/**
	 * The read order mirrors writeToParcel: the BaseBean part through super(in), then inviteid.
	 */
	protected InviteLinkBean(Parcel in) {
		super(in);
		this.inviteid = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<InviteLinkBean> CREATOR = new Parcelable.Creator<InviteLinkBean>() {
		@Override
		public InviteLinkBean createFromParcel(Parcel source) {
			return new InviteLinkBean(source);
		}

		@Override
		public InviteLinkBean[] newArray(int size) {
			return new InviteLinkBean[size];
		}
	};
}
