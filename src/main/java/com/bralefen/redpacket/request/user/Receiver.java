/*
 * Parcelable entry for one person in a red packet's receiver list, holding the amount received,
 * luck data, profile, verification and level details. getRealName picks the display name from the
 * nested verification info and falls back to the nickname. The parcel holds eight strings, the
 * nullable verified flag, the verification info, exp, level and the medal list, and the Parcel
 * constructor mirrors that order.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class Receiver implements Parcelable {

	//"receiver_time","amount","luck_title","luck_icon","luck_color","avatar","nickname","uid","verified","verifiedinfo","exp","level","medal"

	public String receiver_time;
	public String amount;
	public String luck_title;
	public String luck_icon;
	public String luck_color;
	public String avatar;
	public String nickname;
	public String uid;
	/**
	 * Boxed so that an unknown flag stays null; writeValue and readValue keep that null.
	 */
	public Boolean verified;
	public Verifiedinfo verifiedinfo;
	public long exp;
	public long level;
	public List<Medal> medal = null;


	public Receiver() {
	}

	protected Receiver(Parcel in) {
		this.receiver_time = in.readString();
		this.amount = in.readString();
		this.luck_title = in.readString();
		this.luck_icon = in.readString();
		this.luck_color = in.readString();
		this.avatar = in.readString();
		this.nickname = in.readString();
		this.uid = in.readString();
		this.verified = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.verifiedinfo = in.readParcelable(Verifiedinfo.class.getClassLoader());
		this.exp = in.readLong();
		this.level = in.readLong();
		this.medal = in.createTypedArrayList(Medal.CREATOR);
	}

	public static final Creator<Receiver> CREATOR = new Creator<Receiver>() {
		@Override
		public Receiver createFromParcel(Parcel source) {
			return new Receiver(source);
		}

		@Override
		public Receiver[] newArray(int size) {
			return new Receiver[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns verifiedinfo.realname only when verifiedinfo exists and realname is non-empty,
	 * otherwise nickname, which may itself be null; e.g. a verified user with a null realname
	 * still shows the nickname.
	 */
	public String getRealName() {
		if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) {
			return verifiedinfo.realname;
		} else {
			return nickname;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.receiver_time);
		dest.writeString(this.amount);
		dest.writeString(this.luck_title);
		dest.writeString(this.luck_icon);
		dest.writeString(this.luck_color);
		dest.writeString(this.avatar);
		dest.writeString(this.nickname);
		dest.writeString(this.uid);
		dest.writeValue(this.verified);
		dest.writeParcelable(this.verifiedinfo, flags);
		dest.writeLong(this.exp);
		dest.writeLong(this.level);
		// writeTypedList writes a null list as a marker that createTypedArrayList turns back into
		// null, so a missing medal list stays null rather than becoming empty.
		dest.writeTypedList(this.medal);
	}
}
