/*
 * Parcelable verification details: credentials, a real name and a numeric type. The user
 * Receiver's getRealName prefers realname over the nickname when it is non-empty. Fields are
 * parcelled as two strings then a long, and the Parcel constructor reads them back in that order.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;

public class Verifiedinfo implements Parcelable {
	public String credentials;
	public String realname;
	public long type;


	public static final Creator<Verifiedinfo> CREATOR = new Creator<Verifiedinfo>() {
		@Override
		public Verifiedinfo createFromParcel(Parcel source) {
			return new Verifiedinfo(source);
		}

		@Override
		public Verifiedinfo[] newArray(int size) {
			return new Verifiedinfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.credentials);
		dest.writeString(this.realname);
		dest.writeLong(this.type);
	}

	public Verifiedinfo() {
	}

	protected Verifiedinfo(Parcel in) {
		this.credentials = in.readString();
		this.realname = in.readString();
		this.type = in.readLong();
	}
}
