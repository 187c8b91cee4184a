/*
 * Holds one grab record: sender and feed ids, a sequence number, an amount, a seqid string and the
 * grabbing user's nickname, icon and comment. It is Parcelable. Its writer and Parcel constructor
 * exchange the superclass fields first and then the listed fields in one shared order.
 */
package com.bralefen.detail.Comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class DialolgGrabBean extends BaseBean{
	long sender;
	int amount;
	long feedid;
	long sn;
	public String seqid;
	String mUserNickname;
	String mUserIcon;
	String mstrComment;
	
	public DialolgGrabBean() {
		super();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// After the superclass data, the order sender, amount, feedid, sn, nickname, icon, comment
		// must match the constructor below.
		super.writeToParcel(dest, flags);
		dest.writeLong(this.sender);
		dest.writeInt(this.amount);
		dest.writeLong(this.feedid);
		dest.writeLong(this.sn);
		dest.writeString(this.mUserNickname);
		dest.writeString(this.mUserIcon);
		dest.writeString(this.mstrComment);
	}

	protected DialolgGrabBean(Parcel in) {
		super(in);
		this.sender = in.readLong();
		this.amount = in.readInt();
		this.feedid = in.readLong();
		this.sn = in.readLong();
		this.mUserNickname = in.readString();
		this.mUserIcon = in.readString();
		this.mstrComment = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds instances through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<DialolgGrabBean> CREATOR = new Parcelable.Creator<DialolgGrabBean>() {
		@Override
		public DialolgGrabBean createFromParcel(Parcel source) {
			return new DialolgGrabBean(source);
		}

		@Override
		public DialolgGrabBean[] newArray(int size) {
			return new DialolgGrabBean[size];
		}
	};
}
