/*
 * Holds a sync pull reply on top of BaseBean: a call frequency, a nested MsgBean and a key. It
 * parcels the superclass state first, then callfreq, msg and key in that order.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class SyncPullBean extends BaseBean {

	public int callfreq;
	public MsgBean msg;
	public String key;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.callfreq);
		dest.writeParcelable(this.msg, flags);
		dest.writeString(this.key);
	}

	public SyncPullBean() {
	}

	protected SyncPullBean(Parcel in) {
		super(in);
		this.callfreq = in.readInt();
		// MsgBean's class loader is needed so the nested Parcelable can be rebuilt; the read order
		// mirrors writeToParcel.
		this.msg = in.readParcelable(MsgBean.class.getClassLoader());
		this.key = in.readString();
	}

	public static final Parcelable.Creator<SyncPullBean> CREATOR = new Parcelable.Creator<SyncPullBean>() {
		@Override
		public SyncPullBean createFromParcel(Parcel source) {
			return new SyncPullBean(source);
		}

		@Override
		public SyncPullBean[] newArray(int size) {
			return new SyncPullBean[size];
		}
	};

	@Override
	public String toString() {
		return "SyncPullBean{" +
				"callfreq=" + callfreq +
				", msg=" + msg +
				", key='" + key + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
