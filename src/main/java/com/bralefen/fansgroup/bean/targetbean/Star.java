/*
 * Wraps a single integer balance that TargetTaskBean carries as a nested Parcelable; writeToParcel
 * stores the one int and the Parcel constructor reads it back, so any added field must take the
 * same position on both sides.
 */
package com.bralefen.fansgroup.bean.targetbean;

import android.os.Parcel;
import android.os.Parcelable;

public class Star implements Parcelable {
	public int balance;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.balance);
	}

	public Star() {
	}

	protected Star(Parcel in) {
		this.balance = in.readInt();
	}

	public static final Parcelable.Creator<Star> CREATOR = new Parcelable.Creator<Star>() {
		@Override
		public Star createFromParcel(Parcel source) {
			return new Star(source);
		}

		@Override
		public Star[] newArray(int size) {
			return new Star[size];
		}
	};
}
