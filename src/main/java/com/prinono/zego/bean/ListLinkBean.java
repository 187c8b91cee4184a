/*
 * Response bean holding a version number and two SlaveLink lists, applies and suggests. Its parcel
 * form appends these three fields after the BaseBean state, in the same order on write and read.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.bralefen.bean.link.SlaveLink;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ListLinkBean extends BaseBean{

	private int version;
	private List<SlaveLink> applies;
	private List<SlaveLink> suggests;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<SlaveLink> getApplies() {
		return applies;
	}

	public void setApplies(List<SlaveLink> applies) {
		this.applies = applies;
	}

	public List<SlaveLink> getSuggests() {
		return suggests;
	}

	public void setSuggests(List<SlaveLink> suggests) {
		this.suggests = suggests;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.version);
		dest.writeList(this.applies);
		dest.writeList(this.suggests);
	}

	public ListLinkBean() {
	}

	/**
	 * Each list is created as a new ArrayList before readList fills it, because readList adds to a
	 * list that must already exist.
	 */
	protected ListLinkBean(Parcel in) {
		super(in);
		this.version = in.readInt();
		this.applies = new ArrayList<SlaveLink>();
		in.readList(this.applies, SlaveLink.class.getClassLoader());
		this.suggests = new ArrayList<SlaveLink>();
		in.readList(this.suggests, SlaveLink.class.getClassLoader());
	}

	public static final Creator<ListLinkBean> CREATOR = new Creator<ListLinkBean>() {
		@Override
		public ListLinkBean createFromParcel(Parcel source) {
			return new ListLinkBean(source);
		}

		@Override
		public ListLinkBean[] newArray(int size) {
			return new ListLinkBean[size];
		}
	};
}
