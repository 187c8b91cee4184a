/*
 * Groups a star balance, a weekly task block, a list of tasks and a rule link into one BaseBean
 * that can cross an Android Parcel. Both directions handle the base class first, then the four
 * fields here in a fixed order.
 */
package com.bralefen.fansgroup.bean.targetbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class TargetTaskBean extends BaseBean {
	public Star star;
	public Week_task week_task;
	public List<Task> task =null;
	public String rule_url;


	public TargetTaskBean() {
	}

	protected TargetTaskBean(Parcel in) {
		// Base data must be consumed before this class's fields because writeToParcel also calls
		// super first.
		super(in);
		this.star = in.readParcelable(Star.class.getClassLoader());
		this.week_task = in.readParcelable(Week_task.class.getClassLoader());
		// A null list is written as -1 by writeTypedList, and createTypedArrayList turns that back
		// into null rather than an empty list.
		this.task = in.createTypedArrayList(Task.CREATOR);
		this.rule_url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.star, flags);
		dest.writeParcelable(this.week_task, flags);
		dest.writeTypedList(this.task);
		dest.writeString(this.rule_url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TargetTaskBean> CREATOR = new Parcelable.Creator<TargetTaskBean>() {
		@Override
		public TargetTaskBean createFromParcel(Parcel source) {
			return new TargetTaskBean(source);
		}

		@Override
		public TargetTaskBean[] newArray(int size) {
			return new TargetTaskBean[size];
		}
	};
}
