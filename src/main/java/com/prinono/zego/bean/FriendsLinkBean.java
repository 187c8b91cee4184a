/*
 * Holds one page of SlaveLink friends together with an int offset and an int more value, and moves
 * them through an Android Parcel after the BaseBean fields. The Parcel constructor reads offset,
 * more and the list in exactly the order writeToParcel writes them; swapping any two would misread
 * the data.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.link.SlaveLink;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class FriendsLinkBean extends BaseBean {


	/**
	 * offset
	 */
	private int offset;
	/**
	 * more
	 */
	private int more;
	/**
	 * friends
	 */
	private List<SlaveLink> friends;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getMore() {
		return more;
	}

	public void setMore(int more) {
		this.more = more;
	}

	public List<SlaveLink> getFriends() {
		return friends;
	}

	public void setFriends(List<SlaveLink> friends) {
		this.friends = friends;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// offset and more are both ints, so swapping them in either method would still compile but
		// would exchange their values.
		dest.writeInt(this.offset);
		dest.writeInt(this.more);
		dest.writeList(this.friends);
	}

	public FriendsLinkBean() {
	}

	protected FriendsLinkBean(Parcel in) {
		super(in);
		this.offset = in.readInt();
		this.more = in.readInt();
		// A fresh list is created before readList fills it, so friends is a non-null list after
		// unparceling; the SlaveLink class loader lets each element be rebuilt.
		this.friends = new ArrayList<SlaveLink>();
		in.readList(this.friends, SlaveLink.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<FriendsLinkBean> CREATOR = new Parcelable.Creator<FriendsLinkBean>() {
		@Override
		public FriendsLinkBean createFromParcel(Parcel source) {
			return new FriendsLinkBean(source);
		}

		@Override
		public FriendsLinkBean[] newArray(int size) {
			return new FriendsLinkBean[size];
		}
	};
}
