/*
 * Holds a list of GiftModel entries together with totalnum and version strings, and parcels them
 * after BaseBean's own data. totalnum is kept as text, so nothing here checks it against the list
 * size.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GiftListModel extends BaseBean {
	public String totalnum;
	public String version;
	public List<GiftModel> gift_list;

	@Override
	public String toString() {
		return "GiftListModel{" +
				"totalnum='" + totalnum + '\'' +
				", version='" + version + '\'' +
				", gift_list=" + gift_list +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// super is written first here and read first in the constructor, so BaseBean's data
		// precedes this class's fields in the Parcel.
		super.writeToParcel(dest, flags);
		dest.writeString(this.totalnum);
		dest.writeString(this.version);
		dest.writeTypedList(gift_list);
	}

	public GiftListModel() {
	}

	protected GiftListModel(Parcel in) {
		super(in);
		this.totalnum = in.readString();
		this.version = in.readString();
		// A null gift_list stays null after the round trip, because createTypedArrayList returns
		// null for a list written as null.
		this.gift_list = in.createTypedArrayList(GiftModel.CREATOR);
	}

	public static final Parcelable.Creator<GiftListModel> CREATOR = new Parcelable.Creator<GiftListModel>() {
		@Override
		public GiftListModel createFromParcel(Parcel source) {
			return new GiftListModel(source);
		}

		@Override
		public GiftListModel[] newArray(int size) {
			return new GiftListModel[size];
		}
	};
}
