/*
 * Parcelable pair of an int platform and a version string, one element of GiftVersionBean's list.
 */
package com.bralefen.detail.gift.model.version;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftVersionList implements Parcelable{
	/**
	 * Parcelled with writeInt, so an unset value travels as 0.
	 */
	public int platform ;
	public String version;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Int before string, and the reading constructor depends on this order.
		dest.writeInt(this.platform);
		dest.writeString(this.version);
	}

	public GiftVersionList() {
	}

	protected GiftVersionList(Parcel in) {
		this.platform = in.readInt();
		this.version = in.readString();
	}

	public static final Parcelable.Creator<GiftVersionList> CREATOR = new Parcelable.Creator<GiftVersionList>() {
		@Override
		public GiftVersionList createFromParcel(Parcel source) {
			return new GiftVersionList(source);
		}

		@Override
		public GiftVersionList[] newArray(int size) {
			return new GiftVersionList[size];
		}
	};
}
