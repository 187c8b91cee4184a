/*
 * Carries a hot-card event. parseExtends copies uid, nickname, heat, icon and fever from the JSON,
 * and the Parcel code appends them after the base fields in that same order.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChatBagHotCardBean extends BaseChat {

	public String uid;
	public String nickname;
	public String heat;
	public String icon;
	public long fever;

	public ChatBagHotCardBean() {

	}

	@Override
	public boolean parseExtends(int nType, JSONObject root) {
		// Always succeeds: absent keys become empty strings and fever becomes 0. heat stays a
		// string while fever is a long.
		uid = root.optString("uid");
		nickname = root.optString("nickname");
		heat = root.optString("heat");
		icon = root.optString("icon");
		fever = root.optLong("fever");
		return true;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(uid);
		dest.writeString(nickname);
		dest.writeString(heat);
		dest.writeString(icon);
		dest.writeLong(fever);
	}

	/**
	 * Reads in the order writeToParcel wrote, so a new field must be added to both at the same
	 * position.
	 */
	protected ChatBagHotCardBean(Parcel in ) {
		super( in );
		uid = in.readString();
		nickname = in.readString();
		heat = in.readString();
		icon = in.readString();
		fever = in.readLong();
	}

	public static final Parcelable.Creator<ChatBagHotCardBean> CREATOR = new Parcelable.Creator<ChatBagHotCardBean>() {
		public ChatBagHotCardBean createFromParcel(Parcel in ) {
			return new ChatBagHotCardBean(in);
		}

		public ChatBagHotCardBean[] newArray(int size) {
			return new ChatBagHotCardBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

}
