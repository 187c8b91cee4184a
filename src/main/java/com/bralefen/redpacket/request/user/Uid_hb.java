package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The viewer's own share of a red packet, as the server sends it with the packet's receivers.
 */
public class Uid_hb implements Parcelable {

	public static final Creator<Uid_hb> CREATOR = new Creator<Uid_hb>() {
		@Override
		public Uid_hb createFromParcel(Parcel source) {
			return new Uid_hb();
		}

		@Override
		public Uid_hb[] newArray(int size) {
			return new Uid_hb[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
