/*
 * A Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing back. An instance therefore carries only its type, and a new one is built for every
 * parcel read.
 */
package com.bralefen.main.message.chatlist;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatContentDeleteBean implements Parcelable {
	public ChatContentDeleteBean() {	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	protected ChatContentDeleteBean(Parcel in) {
	}

	public static final Creator<ChatContentDeleteBean> CREATOR = new Creator() {
		public ChatContentDeleteBean createFromParcel(Parcel source) {
			return new ChatContentDeleteBean(source);
		}

		public ChatContentDeleteBean[] newArray(int size) {
			return new ChatContentDeleteBean[size];
		}
	};
}
