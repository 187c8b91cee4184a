/*
 * Describes an effect configuration for a player and can pick one of its effects at random. A pick
 * happens only when the flag, both ids and a non-empty effect list are all present. It round-trips
 * through a Parcel in a fixed field order.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class Star_player implements Parcelable{
	public boolean is_player;
	public String activity_id;
	public String config_id;
	public String last_time;
	public List<Effect> effects = null;

	public Star_player() {

	}

	/**
	 * Reads is_player, last_time, activity_id, config_id, effects, matching writeToParcel rather
	 * than the declaration order.
	 */
	protected Star_player(Parcel in) {
		is_player = in.readByte() != 0;
		last_time=in.readString();
		activity_id = in.readString();
		config_id=in.readString();
		effects = in.createTypedArrayList(Effect.CREATOR);
	}

	public boolean isSupportedEffectModule() {
		return is_player
				&& !TextUtils.isEmpty(activity_id)
				&& !TextUtils.isEmpty(config_id)
				&& effects != null && effects.size() > 0;
	}

	/**
	 * Returns null unless isSupportedEffectModule holds, which also guarantees a non-empty list
	 * before the modulo. The index is 0–99 taken mod the size: with 3 effects and Math.random() at
	 * 0.57, 57 % 3 = 0 picks the first.
	 */
	public Effect getRandomEffectBean() {
		if (!isSupportedEffectModule()) {
			return null;
		}
		int effectsNumber = effects.size();
		int index = (int) (Math.random() * 100) % effectsNumber;
		return effects.get(index);
	}

	public static final Creator<Star_player> CREATOR = new Creator<Star_player>() {
		@Override
		public Star_player createFromParcel(Parcel in) {
			return new Star_player(in);
		}

		@Override
		public Star_player[] newArray(int size) {
			return new Star_player[size];
		}
	};


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (is_player ? 1 : 0));
		dest.writeString(last_time);
		dest.writeString(activity_id);
		dest.writeString(config_id);
		dest.writeTypedList(effects);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
