/*
 * A single keyword entry, a word with an int rank, that writes both to a Parcel after BaseBean's
 * own fields.
 */
package com.bralefen.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class SearchKeyItemInfo extends BaseBean {
	/**
	 * SearchActivity removes a history keyword by this word when a delete is confirmed.
	 */
	public String word;
	public int rank;

	public SearchKeyItemInfo(String word,int rank){
	    this.word=word;
        this.rank=rank;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Word then rank, after the base fields, matching the read order in the Parcel constructor
		// below.
		dest.writeString(this.word);
		dest.writeInt(this.rank);
	}

	public SearchKeyItemInfo() {
	}

	protected SearchKeyItemInfo(Parcel in) {
		super(in);
		this.word = in.readString();
		this.rank = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SearchKeyItemInfo> CREATOR = new Parcelable.Creator<SearchKeyItemInfo>() {
		@Override
		public SearchKeyItemInfo createFromParcel(Parcel source) {
			return parseParcel(source);
		}

		@Override
		public SearchKeyItemInfo[] newArray(int size) {
			return createArray(size);
		}

        public SearchKeyItemInfo parseParcel(Parcel source) {
			return new SearchKeyItemInfo(source);
		}

        public SearchKeyItemInfo[] createArray(int size) {
			return new SearchKeyItemInfo[size];
		}
	};
}
