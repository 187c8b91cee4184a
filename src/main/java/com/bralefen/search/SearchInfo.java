/*
 * Holds one page of search results (public rooms, users and live feeds) together with a paging
 * offset and a more flag. fromJSON builds it from a JSON object and SearchInfoParser delegates to
 * it. writeToParcel and the Parcel constructor move it across a Parcel, so both must handle the
 * fields in the same order.
 */
package com.bralefen.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchInfo extends BaseStoreData {
	public List<AnchorProomBean> publicrooms;
	public List<AuchorBean> users;
	public List<BaseFocusFeed> lives;
	public String offset;
	public boolean more;

	public static class SearchInfoParser implements IParser {
		@Override
		public Object parse(JSONObject obj) {
			return parseSearchInfo(obj);
		}

		public SearchInfo parseSearchInfo(JSONObject obj) {
			return fromJSON(obj);
		}

	}
	/**
	 * A null input returns null. A missing or empty array leaves its list null rather than empty,
	 * and items that parse to null are dropped: three users with one unparsable gives a list of
	 * two. A missing offset becomes "" and a missing more becomes false.
	 */
	public static SearchInfo fromJSON(JSONObject data) {

		if (data == null)
			return null;
		SearchInfo ret = new SearchInfo();
		ret.offset = data.optString("offset");
		ret.more = data.optBoolean("more");
		JSONArray rooms = data.optJSONArray("publicrooms");
		if (rooms != null && rooms.length() > 0) {
			int size = rooms.length();
			List<AnchorProomBean> rs = new ArrayList<>();
			for (int j = 0; j < size; j++) {
				AnchorProomBean room = JSONUtils.fromJson(AnchorProomBean.class,
						rooms.optString(j));
				if (room == null)
					continue;
				rs.add(room);
			}
			ret.publicrooms = rs;
		}
		JSONArray lives = data.optJSONArray("lives");
		if (lives != null && lives.length() > 0) {
			int size = lives.length();
			List<BaseFocusFeed> rs = new ArrayList<>();
			for (int j = 0; j < size; j++) {
				BaseFocusFeed live = BaseFocusFeed
						.parseBaseFocusFeed((JSONObject) lives.opt(j));
				if (live == null)
					continue;
				rs.add(live);
			}
			ret.lives = rs;
		}
		JSONArray users = data.optJSONArray("users");
		if (users != null && users.length() > 0) {
			int size = users.length();
			List<AuchorBean> rs = new ArrayList<>();
			for (int j = 0; j < size; j++) {
				AuchorBean user = JSONUtils.fromJson(AuchorBean.class,
						users.optString(j));
				if (user == null)
					continue;
				rs.add(user);
			}
			ret.users = rs;
		}
		return ret;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The order rooms, users, lives, offset, more must match the Parcel constructor; a null
		// list is written so that createTypedArrayList reads it back as null.
		dest.writeTypedList(publicrooms);
		dest.writeTypedList(users);
		dest.writeTypedList(lives);
		dest.writeString(offset);
		// The boolean is stored as byte 1 or 0 and read back as any non-zero byte.
		dest.writeByte(more ? (byte) 1 : (byte) 0);
	}

	public SearchInfo() {
	}

	protected SearchInfo(Parcel in) {
		super(in);
		this.publicrooms = in.createTypedArrayList(AnchorProomBean.CREATOR);
		this.users = in.createTypedArrayList(AuchorBean.CREATOR);
		this.lives = in.createTypedArrayList(BaseFocusFeed.CREATOR);
		this.offset = in.readString();
		this.more = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SearchInfo> CREATOR = new Parcelable.Creator<SearchInfo>() {
		@Override
		public SearchInfo createFromParcel(Parcel source) {
			return parseParcel(source);
		}

		@Override
		public SearchInfo[] newArray(int size) {
			return createArray(size);
		}

        public SearchInfo parseParcel(Parcel source) {
			return new SearchInfo(source);
		}

        public SearchInfo[] createArray(int size) {
			return new SearchInfo[size];
		}
	};
}
