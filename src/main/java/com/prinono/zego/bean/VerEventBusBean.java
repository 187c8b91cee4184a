/*
 * Parcelable wrapper around one int, verType, which defaults to 0 and is written and read as a
 * single int.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VerEventBusBean implements Parcelable {
	public VerEventBusBean() {
	}

	protected VerEventBusBean(Parcel in) {
		// Field initializers run before this body, so the value read here replaces the default 0.
		verType = in.readInt();
	}

	public static final Creator<VerEventBusBean> CREATOR = new Creator<VerEventBusBean>() {
		@Override
		public VerEventBusBean createFromParcel(Parcel in) {
			return new VerEventBusBean(in);
		}

		@Override
		public VerEventBusBean[] newArray(int size) {
			return new VerEventBusBean[size];
		}
	};

	public int verType = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.verType);
	}
}
