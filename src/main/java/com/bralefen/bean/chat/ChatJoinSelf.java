/*
 * Holds a type-14 chat message about a user who has just joined: their profile, rank, noble flag,
 * role icon, club and unregistered-user count. parseExtends fills these fields from the message
 * JSON. writeToParcel and the Parcel constructor carry the object between components, so both must
 * handle the same fields in the same order after the BaseChat part.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;

import org.json.JSONObject;

public class ChatJoinSelf extends BaseChat {
	private static final String TAG = "ChatJoinQuit";

	public ChatJoinSelf() {
	}

	public AuchorBean mAuthorBean;

	public long rank;
	public boolean isNewNoble;
	public String role_icon;
	public ClubBean club;
	public int no_reg_user;

	/**
	 * For any type other than 14, the fields are left untouched and the method still returns true.
	 * It returns false only when reading throws, and any fields set before the throw keep their
	 * values.
	 */
	@Override
	public boolean parseExtends(int type, JSONObject json) {
		// 14 is the join-self message type
		if (type == 14) {
			try {
				mAuthorBean = ChatJsonUtils.parseAuchorBean(json);
				rank = json.optLong("rank");
				isNewNoble = json.optBoolean("is_new_noble");
				String clubString=json.optString("club");
				role_icon=json.optString("role_icon");
				no_reg_user=json.optInt("no_reg_user");
				if(!TextUtils.isEmpty(clubString)){
					club = JSONUtils.fromJson(ClubBean.class,clubString);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Fields are written in exactly the order the Parcel constructor reads them. Adding a
		// field on one side only would shift every later read.
		dest.writeLong(this.rank);
		dest.writeByte(this.isNewNoble ? (byte) 1 : (byte) 0);
		dest.writeString(this.role_icon);
		dest.writeParcelable(this.club, flags);
		dest.writeParcelable(this.mAuthorBean, flags);
	}

	protected ChatJoinSelf(Parcel in) {
		super(in);
		this.rank = in.readLong();
		this.isNewNoble = in.readByte() != 0;
		this.role_icon = in.readString();
		this.club = in.readParcelable(ClubBean.class.getClassLoader());
		this.mAuthorBean = in.readParcelable(AuchorBean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ChatJoinSelf> CREATOR = new Parcelable.Creator<ChatJoinSelf>() {
		@Override
		public ChatJoinSelf createFromParcel(Parcel source) {
			return new ChatJoinSelf(source);
		}

		@Override
		public ChatJoinSelf[] newArray(int size) {
			return new ChatJoinSelf[size];
		}
	};
}
