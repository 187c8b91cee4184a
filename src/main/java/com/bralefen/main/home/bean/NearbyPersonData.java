/*
 * Parcelable holder for a list of nearby-user items plus a boolean flag and an offset string,
 * built on the base bean so the base fields are parceled first and its own fields after them.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class NearbyPersonData extends BaseBean{
	public boolean more;
	public List<NearbyPersonItemBean> users;
	public String offset;

	public NearbyPersonData() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields go first, and the Parcel constructor calls super(in) first, so both
		// sides stay aligned.
		super.writeToParcel(dest, flags);
		dest.writeTypedList(users);
		dest.writeString(offset);
		// The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
		// back as true.
		dest.writeByte(more ? (byte)1 : 0);
	}

	protected NearbyPersonData(Parcel in) {
		super(in);
		this.users = in.createTypedArrayList(NearbyPersonItemBean.CREATOR);
		this.offset = in.readString();
		this.more = in.readByte() != 0;
	}

	public static final Parcelable.Creator<NearbyPersonData> CREATOR = new Parcelable.Creator<NearbyPersonData>() {
		@Override
		public NearbyPersonData createFromParcel(Parcel source) {
			return new NearbyPersonData(source);
		}
		@Override
		public NearbyPersonData[] newArray(int size) {
			return new NearbyPersonData[size];
		}
	};
}
