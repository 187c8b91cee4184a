/*
 * Response bean carrying the pkid of a PK, parcelled after the BaseBean fields so the write and
 * read sides stay aligned.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class LinkPkStartBean extends BaseBean{

	private String pkid;

	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * pkid is written after the superclass state, matching the constructor, which calls super(in)
	 * before reading it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.pkid);
	}

	public LinkPkStartBean() {
	}

	protected LinkPkStartBean(Parcel in) {
		super(in);
		this.pkid = in.readString();
	}

	public static final Creator<LinkPkStartBean> CREATOR = new Creator<LinkPkStartBean>() {
		@Override
		public LinkPkStartBean createFromParcel(Parcel source) {
			return new LinkPkStartBean(source);
		}

		@Override
		public LinkPkStartBean[] newArray(int size) {
			return new LinkPkStartBean[size];
		}
	};
}
