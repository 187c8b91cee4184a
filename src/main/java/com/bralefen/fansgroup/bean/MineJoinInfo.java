/*
 * Carries a join status, a nested member record and a privilege text, and flattens them into an
 * Android Parcel and back. The Parcel constructor reads the three fields in the same order
 * writeToParcel writes them, so changing one side alone misaligns every later field.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MineJoinInfo implements Parcelable{
	public int joined;
	public MineMemberInfo member;
	public String privilege_intro;
	/**
	 * Codes for joined; nothing here checks the stored value against them.
	 */
	public interface JoinStatus {
		public static final int STATUS_NOT_JOINED = 0;
		public static final int STATUS_JOINED = 1;
		public static final int STATUS_PENDING = 2;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.joined);
		dest.writeParcelable(this.member, flags);
		dest.writeString(this.privilege_intro);
	}

	public MineJoinInfo() {
	}

	protected MineJoinInfo(Parcel in) {
		this.joined = in.readInt();
		this.member = in.readParcelable(MineMemberInfo.class.getClassLoader());
		this.privilege_intro = in.readString();
	}

	public static final Creator<MineJoinInfo> CREATOR = new Creator<MineJoinInfo>() {
		@Override
		public MineJoinInfo createFromParcel(Parcel source) {
			return new MineJoinInfo(source);
		}

		@Override
		public MineJoinInfo[] newArray(int size) {
			return new MineJoinInfo[size];
		}
	};
}
