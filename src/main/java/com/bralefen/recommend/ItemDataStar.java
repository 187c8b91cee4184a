/*
 * Parcelable list entry for ListAdapterStars, pairing a row view type with the StarItemBean shown
 * in that row.
 */
package com.bralefen.recommend;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.recommend.beans.StarItemBean;

public class ItemDataStar implements Parcelable {
	/**
	 * Row view type: 0 loading, 1 empty, 2 error, 3 star item, 4 header, as read by
	 * ListAdapterStars.
	 */
	public int type;
	public StarItemBean starItemBean = null;

	public ItemDataStar() {
	}

	public ItemDataStar(int type) {
		this.type = type;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them.
	 */
	protected ItemDataStar(Parcel in) {
		type = in.readInt();
		starItemBean = in.readParcelable(StarItemBean.class.getClassLoader());
	}

	public static final Creator<ItemDataStar> CREATOR = new Creator<ItemDataStar>() {
		@Override
		public ItemDataStar createFromParcel(Parcel in) {
			return new ItemDataStar(in);
		}

		@Override
		public ItemDataStar[] newArray(int size) {
			return new ItemDataStar[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeParcelable(starItemBean, 0);
	}
}
