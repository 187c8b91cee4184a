/*
 * Response bean that adds a list of keyword items, result, to BaseBean's status fields.
 * writeToParcel writes the list after the base fields, and the Parcel constructor reads it back in
 * the same order.
 */
package com.bralefen.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class SearchKeyInfo extends BaseBean{
	public List<SearchKeyItemInfo> result;

	/**
	 * Prints errno, errmsg, consume, md5 and data one per line; the result list is left out.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("errno = " + errno + "\n");
		buffer.append("errmsg = " + errmsg + "\n");
		buffer.append("consume = " + consume + "\n");
		buffer.append("md5 = " + md5 + "\n");
		buffer
				.append("data = " + data + "\n");
		return buffer.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Must stay after super.writeToParcel, because the Parcel constructor calls super(in)
		// before reading result.
		dest.writeTypedList(result);
	}

	public SearchKeyInfo() {
	}

	protected SearchKeyInfo(Parcel in) {
		super(in);
		this.result = in.createTypedArrayList(SearchKeyItemInfo.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SearchKeyInfo> CREATOR = new Parcelable.Creator<SearchKeyInfo>() {
		@Override
		public SearchKeyInfo createFromParcel(Parcel source) {
			return parseParcel(source);
		}

		@Override
		public SearchKeyInfo[] newArray(int size) {
			return createArray(size);
		}

        public SearchKeyInfo parseParcel(Parcel source) {
			return new SearchKeyInfo(source);
		}

        public SearchKeyInfo[] createArray(int size) {
			return new SearchKeyInfo[size];
		}
	};
}
