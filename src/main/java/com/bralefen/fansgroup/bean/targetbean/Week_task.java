/*
 * Holds a list of Process steps, a star award count and two text lines, all copied through an
 * Android Parcel. The list goes first as a typed list that is read back with Process.CREATOR, then
 * the int and the two strings in the same order.
 */
package com.bralefen.fansgroup.bean.targetbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

//每周特殊任务
public class Week_task implements Parcelable {
	public List<Process> process = null;
	public int week_award_star;
	public String text_1;
	public String text_2;

	public Week_task() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null list is written as -1 and comes back as null.
		dest.writeTypedList(this.process);
		dest.writeInt(this.week_award_star);
		dest.writeString(this.text_1);
		dest.writeString(this.text_2);
	}

	protected Week_task(Parcel in) {
		this.process = in.createTypedArrayList(Process.CREATOR);
		this.week_award_star = in.readInt();
		this.text_1 = in.readString();
		this.text_2 = in.readString();
	}

	public static final Parcelable.Creator<Week_task> CREATOR = new Parcelable.Creator<Week_task>() {
		@Override
		public Week_task createFromParcel(Parcel source) {
			return new Week_task(source);
		}

		@Override
		public Week_task[] newArray(int size) {
			return new Week_task[size];
		}
	};
}
