/*
 * Parcelable page of a red packet's detail: sender id, ts_id, amount, shares, one page of
 * receivers, a paging offset, a more flag and sender info. The detail dialog keeps offset for its
 * next request and uses more to allow or stop footer loading. Superclass data goes first, and the
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class RpUserBean extends BaseBean {

	//"sender","ts_id","amount","shares","receivers","uid_hb","offset","more","senderinfo"
	public long sender;
	public long ts_id;
	public String amount;
	public String shares;
	public List<Receiver> receivers = null;
	public Uid_hb uid_hb;
	public String offset;
	public boolean more;
	public Senderinfo senderinfo;

	public static final Creator<RpUserBean> CREATOR = new Creator<RpUserBean>() {
		@Override
		public RpUserBean createFromParcel(Parcel source) {
			return new RpUserBean(source);
		}

		@Override
		public RpUserBean[] newArray(int size) {
			return new RpUserBean[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(this.sender);
		dest.writeLong(this.ts_id);
		dest.writeString(this.amount);
		dest.writeString(this.shares);
		dest.writeTypedList(this.receivers);
		dest.writeParcelable(this.uid_hb, flags);
		dest.writeString(this.offset);
		// more is stored as byte 1 or 0 and read back as true for any non-zero byte.
		dest.writeByte(this.more ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.senderinfo, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public RpUserBean() {
	}

	protected RpUserBean(Parcel in) {
		super(in);
		this.sender = in.readLong();
		this.ts_id = in.readLong();
		this.amount = in.readString();
		this.shares = in.readString();
		this.receivers = in.createTypedArrayList(Receiver.CREATOR);
		this.uid_hb = in.readParcelable(Uid_hb.class.getClassLoader());
		this.offset = in.readString();
		this.more = in.readByte() != 0;
		this.senderinfo = in.readParcelable(Senderinfo.class.getClassLoader());
	}

}
