/*
 * Holds one membership record (ids, role, status, level score, level and four timestamp strings)
 * and copies it through an Android Parcel; MineJoinInfo nests it as a parcelable reference. The
 * Parcel constructor reads twelve values in exactly the write order, mixing strings, ints and one
 * long, so a reordered or retyped field shifts every value after it.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MineMemberInfo implements Parcelable{
	public String id;
	public String uid;
	public String role;
	public String club_id;
	public String anchor_uid;
	public int status;
	/**
	 * Written with writeLong, so it must be read with readLong; reading an int there would consume
	 * only part of the value and misalign the remaining strings.
	 */
	public long level_score;
	public String join_time;
	public String expire_time;
	public String create_time;
	public String modify_time;
	public int level;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.uid);
		dest.writeString(this.role);
		dest.writeString(this.club_id);
		dest.writeString(this.anchor_uid);
		dest.writeInt(this.status);
		dest.writeLong(this.level_score);
		dest.writeString(this.join_time);
		dest.writeString(this.expire_time);
		dest.writeString(this.create_time);
		dest.writeString(this.modify_time);
		dest.writeInt(this.level);
	}

	public MineMemberInfo() {
	}

	protected MineMemberInfo(Parcel in) {
		this.id = in.readString();
		this.uid = in.readString();
		this.role = in.readString();
		this.club_id = in.readString();
		this.anchor_uid = in.readString();
		this.status = in.readInt();
		this.level_score = in.readLong();
		this.join_time = in.readString();
		this.expire_time = in.readString();
		this.create_time = in.readString();
		this.modify_time = in.readString();
		this.level = in.readInt();
	}

	public static final Creator<MineMemberInfo> CREATOR = new Creator<MineMemberInfo>() {
		@Override
		public MineMemberInfo createFromParcel(Parcel source) {
			return new MineMemberInfo(source);
		}

		@Override
		public MineMemberInfo[] newArray(int size) {
			return new MineMemberInfo[size];
		}
	};
}
