/*
 * Parcelable pair of image and url strings. writeToParcel writes image then url, and the Parcel
 * constructor reads them in that same order, which both must keep; CREATOR builds instances
 * through that constructor.
 */
package com.bralefen.views.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveActivityLabelBean implements Parcelable {
	public String image;
	public String url;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(image);
		out.writeString(url);
	}
	public LiveActivityLabelBean() {
	}
	protected LiveActivityLabelBean(Parcel in) {
		image = in.readString();
		url = in.readString();
	}
	/**
	 * newArray returns an array of nulls of the requested size, as Parcelable.Creator expects.
	 */
	public static final Parcelable.Creator<LiveActivityLabelBean> CREATOR = new Parcelable.Creator<LiveActivityLabelBean>() {
		@Override
		public LiveActivityLabelBean createFromParcel(Parcel source) {
			return parseLabel(source);
		}

		@Override
		public LiveActivityLabelBean[] newArray(int size) {
			return newLabelArray(size);
		}

		public LiveActivityLabelBean parseLabel(Parcel source) {
			return new LiveActivityLabelBean(source);
		}

		public LiveActivityLabelBean[] newLabelArray(int size) {
			return new LiveActivityLabelBean[size];
		}
	};
	@Override
	public String toString() {
		return "LiveActivityLabelBean{" +
				"image='" + image + '\'' +
				", url='" + url + '\'' +
				'}';
	}
}
