/*
 * Wraps a single Setting for passing through a Parcel. The Setting is written as a nested
 * parcelable and read back with Setting's own class loader by the protected constructor that
 * CREATOR calls.
 */
package com.bralefen.kmusic.bean.control;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

@SuppressWarnings("serial")
public class KSetting extends BaseBean {
	public Setting setting;

	public KSetting() {

	}

	protected KSetting(Parcel in) {
		// Must stay in step with writeToParcel, which writes only this one field.
		setting = in.readParcelable(Setting.class.getClassLoader());
	}

	public static final Parcelable.Creator<KSetting> CREATOR = new Parcelable.Creator<KSetting>() {
		@Override
		public KSetting[] newArray(int size) {
			return new KSetting[size];
		}

		@Override
		public KSetting createFromParcel(Parcel source) {
			return new KSetting(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(setting, flags);
	}
}
