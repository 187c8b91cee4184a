/*
 * Parcelable profile of a red packet's sender: uid, nickname, icon, avatar, verification flag and
 * info, exp, level and medal list. writeToParcel and the Parcel constructor must keep the same
 * field order. The boxed verified flag goes through writeValue so that a null survives the round
 * trip.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Senderinfo implements Parcelable {
	public long senderuid;
	public String nickname;
	public String icon;
	public String avatar;
	public Boolean verified;
	public Verifiedinfo verifiedinfo;
	public long exp;
	public long level;
	public List<Medal> medal = null;

	public static final Creator<Senderinfo> CREATOR = new Creator<Senderinfo>() {
		@Override
		public Senderinfo createFromParcel(Parcel source) {
			return new Senderinfo(source);
		}

		@Override
		public Senderinfo[] newArray(int size) {
			return new Senderinfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.senderuid);
		dest.writeString(this.nickname);
		dest.writeString(this.icon);
		dest.writeString(this.avatar);
		dest.writeValue(this.verified);
		dest.writeParcelable(this.verifiedinfo, flags);
		dest.writeLong(this.exp);
		dest.writeLong(this.level);
		// A null medal list comes back as null and an empty list as an empty list, so readers
		// should check for both.
		dest.writeTypedList(this.medal);
	}

	public Senderinfo() {
	}

	protected Senderinfo(Parcel in) {
		this.senderuid = in.readLong();
		this.nickname = in.readString();
		this.icon = in.readString();
		this.avatar = in.readString();
		this.verified = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.verifiedinfo = in.readParcelable(Verifiedinfo.class.getClassLoader());
		this.exp = in.readLong();
		this.level = in.readLong();
		this.medal = in.createTypedArrayList(Medal.CREATOR);
	}
}
