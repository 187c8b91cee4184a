/*
 * Parcelable pair of strings, kind and medal, used as list elements in the user beans. Both are
 * written and read in the same order, kind then medal, and null values come back as null.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;

public class Medal implements Parcelable {
	public String kind;
	public String medal;

	public static final Creator<Medal> CREATOR = new Creator<Medal>() {
		@Override
		public Medal createFromParcel(Parcel source) {
			return new Medal(source);
		}

		@Override
		public Medal[] newArray(int size) {
			return new Medal[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.kind);
		dest.writeString(this.medal);
	}

	public Medal() {
	}

	protected Medal(Parcel in) {
		this.kind = in.readString();
		this.medal = in.readString();
	}
}
