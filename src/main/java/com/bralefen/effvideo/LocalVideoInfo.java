/*
 * Holds one recorded clip's type, time, gift name and path, and carries it through an Android
 * Parcel or Java serialization. The Parcel constructor reads the fields back in the same order
 * that writeToParcel writes them: int, long, string, string.
 */
package com.bralefen.effvideo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LocalVideoInfo implements Parcelable, Serializable {

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_GIFT_PNG = 1;
	public static final int TYPE_GIFT_FACEU = 2;
	public static final int TYPE_AUTO = 3;
	public static final int TYPE_ABSOLUTE = 50;
	/**
	 * Each of these values equals TYPE_ABSOLUTE plus the matching gift type: 50+1 and 50+2.
	 */
	public static final int TYPE_GIFT_PNG_ABSOLUTE = 51;
	public static final int TYPE_GIFT_FACEU_ABSOLUTE = 52;


	public		int			type = TYPE_UNKNOWN;
	public		long		time;
	public		String		giftName;
	public		String		path;

	public LocalVideoInfo() {
	}

	protected LocalVideoInfo(Parcel in) {
		// This order must match writeToParcel field for field, or later fields read garbage.
		type = in.readInt();
		time = in.readLong();
		giftName = in.readString();
		path = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeLong(this.time);
		dest.writeString(this.giftName);
		dest.writeString(this.path);
	}

	public static final Parcelable.Creator<LocalVideoInfo> CREATOR = new Parcelable.Creator<LocalVideoInfo>() {
		@Override
		public LocalVideoInfo createFromParcel(Parcel source) {
			return new LocalVideoInfo(source);
		}

		@Override
		public LocalVideoInfo[] newArray(int size) {
			return new LocalVideoInfo[size];
		}
	};


}
