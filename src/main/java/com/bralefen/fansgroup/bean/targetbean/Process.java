/*
 * Carries one step of a weekly task (an index, a status and a deduct_score string) through an
 * Android Parcel; Week_task keeps a list of these and rebuilds it with CREATOR. The Parcel
 * constructor must mirror writeToParcel: two ints, then one string.
 */
package com.bralefen.fansgroup.bean.targetbean;

import android.os.Parcel;
import android.os.Parcelable;

public class Process implements Parcelable {
	public int index;
	public int status;
	public String deduct_score;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.index);
		dest.writeInt(this.status);
		dest.writeString(this.deduct_score);
	}

	public Process() {
	}

	protected Process(Parcel in) {
		this.index = in.readInt();
		this.status = in.readInt();
		this.deduct_score = in.readString();
	}

	public static final Parcelable.Creator<Process> CREATOR = new Parcelable.Creator<Process>() {
		@Override
		public Process createFromParcel(Parcel source) {
			return new Process(source);
		}

		@Override
		public Process[] newArray(int size) {
			return new Process[size];
		}
	};
}
