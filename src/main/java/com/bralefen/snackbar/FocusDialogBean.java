/*
 * Parcelable pair of a message and a message title, written and read as two strings in the same
 * order.
 */
package com.bralefen.snackbar;

import android.os.Parcel;
import android.os.Parcelable;

public class FocusDialogBean implements Parcelable{
	
	public String msg;
	public String msgTitle;

	/**
	 * Leaves both strings null until they are set.
	 */
	public FocusDialogBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.msg);
		dest.writeString(this.msgTitle);
	}

	protected FocusDialogBean(Parcel in) {
		this.msg = in.readString();
		this.msgTitle = in.readString();
	}

	public static final Parcelable.Creator<FocusDialogBean> CREATOR = new Parcelable.Creator<FocusDialogBean>() {
		@Override
		public FocusDialogBean createFromParcel(Parcel source) {
			return new FocusDialogBean(source);
		}

		@Override
		public FocusDialogBean[] newArray(int size) {
			return new FocusDialogBean[size];
		}
	};
}
