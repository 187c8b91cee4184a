/*
 * Holds a live room's audience list with a watch count and fever, exposed to callers through the
 * IJoinQuit getters. Instances are built locally by createAudiences or restored from a Parcel.
 * parse always returns false, so parseExtends reports failure for JSON input.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.i.IJoinQuit;

import java.util.List;

import org.json.JSONObject;

/**
 * 全量的音频列表和人气消息
 *
 */
public class ChatAudiences extends BaseChatText implements IJoinQuit {

	public List<AuchorBean> audiences;
	public AuchorBean seven_day_first;
	public AuchorBean guard;
	public long maixuWaittime;
	public int watches;
	public long fever;
	private int list_cap;
	
	/**
	 * Sets type to 1401 and uses liveId as roomId. mRelateId, mAuthorBean, seven_day_first and
	 * guard stay null.
	 */
	public static ChatAudiences createAudiences(String liveId, List<AuchorBean> audiences, 
			long maixuWaittime, int watches, long fever, int list_cap) {
		ChatAudiences aud = new ChatAudiences();
		aud.type = 1401;
		aud.roomId = liveId;
		aud.audiences = audiences;
		aud.maixuWaittime = maixuWaittime;
		aud.watches = watches;
		aud.fever = fever;
		aud.list_cap = list_cap;
		return aud;
	}
	
	@Override
	protected boolean parse(JSONObject root) {
		return false;
	}

	@Override
	public int getType() {
		return super.type;
	}

	@Override
	public AuchorBean getAuchorBean() {
		return super.mAuthorBean;
	}

	@Override
	public String getRelateid() {
		return super.mRelateId;
	}

	@Override
	public int getWatches() {
		// Takes the larger of the local count and the base memberCount; watches 120 and
		// memberCount 150 gives 150.
		return Math.max(watches, super.memberCount);
	}

	@Override
	public long getFever() {
		return fever;
	}

	public int getListCap() {
		return list_cap;
	}

	public ChatAudiences() {

	}

	/**
	 * After the base fields the order is watches, fever, audiences, seven_day_first, guard,
	 * maixuWaittime, list_cap, and the Parcel constructor reads them in the same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(watches);
		dest.writeLong(fever);
		dest.writeTypedList(audiences);
		dest.writeParcelable(seven_day_first, flags);
		dest.writeParcelable(guard, flags);
		dest.writeLong(maixuWaittime);
		dest.writeInt(list_cap);
	}

	protected ChatAudiences(Parcel in) {
		super(in);
		watches = in.readInt();
		fever = in.readLong();
		// A list written as null by writeTypedList comes back as null here.
		audiences = in.createTypedArrayList(AuchorBean.CREATOR);
		seven_day_first = in.readParcelable(AuchorBean.class.getClassLoader());
		guard = in.readParcelable(AuchorBean.class.getClassLoader());
		maixuWaittime = in.readLong();
		list_cap = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ChatAudiences> CREATOR = new Parcelable.Creator<ChatAudiences>() {
		public ChatAudiences createFromParcel(Parcel in) {
			return new ChatAudiences(in);
		}

		public ChatAudiences[] newArray(int size) {
			return new ChatAudiences[size];
		}
	};
}
