/*
 * Holds a downloadable resource described by version, extension, URL and MD5 strings and carries
 * it across Parcels. Its only constructor reads from a Parcel, so instances are normally created
 * through CREATOR. writeToParcel writes the four strings in the same order the constructor reads
 * them.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftRepeatPag implements Parcelable {

	public String ver;
	public String ext;
	public String url;
	public String md5;

	protected GiftRepeatPag(Parcel in) {
		ver = in.readString();
		ext = in.readString();
		url = in.readString();
		md5 = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ver);
		dest.writeString(ext);
		dest.writeString(url);
		dest.writeString(md5);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<GiftRepeatPag> CREATOR = new Creator<GiftRepeatPag>() {
		@Override
		public GiftRepeatPag createFromParcel(Parcel in) {
			return new GiftRepeatPag(in);
		}

		@Override
		public GiftRepeatPag[] newArray(int size) {
			return new GiftRepeatPag[size];
		}
	};
}
