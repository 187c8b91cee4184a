/*
 * Holds a live-room push. parse lets the base class read its part, then copies the payload's fid,
 * tid, liveid, tjdot, userid, nickname, headline and avatar into fields, and makes userid the
 * sender when userid is non-empty. The object is also Parcelable: the Parcel constructor must read
 * in exactly the order writeToParcel writes, with the base fields first, then isPush and the rest.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 直播间推送
 */

public class PushLiveBean extends BasePushMessage {

	/**
	 * 是否是直播间推送
	 */
	public boolean isPush = true;

    /**
     * Reads back what writeToParcel wrote, in the same order; isPush comes from a single byte, and
     * any non-zero value means true.
     */
    protected PushLiveBean(Parcel in) {
        super(in);
        isPush = in.readByte() != 0;
        mFid = in.readInt();
        mLiveid = in.readString();
        mTid = in.readInt();
        mUserid = in.readString();
        mNickname = in.readString();
        headline = in.readString();
        mAvatar = in.readString();
        tjdot = in.readString();
    }

	public PushLiveBean(){};
	/**
	 * 提示
	 */
	public String headline;
	/**
	 * 用户id
	 */
	public String mUserid;
	/**
	 * 用户昵称
	 */
	public String mNickname;
	/**
	 * 用户头像
	 */
	public String mAvatar;

	public String tjdot;

	public int mFid;

	/**
	 * 直播间id号
	 */
	public String mLiveid ;

	public int mTid;

	@Override
	public void parse(JSONObject object) {
		super.parse(object);
		// optInt and optString give 0 or an empty string for absent keys, so a partial payload
		// still parses.
		mFid =  object.optInt("fid");
        mTid = object.optInt("tid");
		mLiveid = object.optString("liveid");
        tjdot = object.optString("tjdot");
		mUserid = object.optString("userid");
		mNickname = object.optString("nickname");
		headline = object.optString("headline");
		mAvatar = object.optString("avatar");

		// An empty userid leaves sendUserId as the base class left it.
		if (!TextUtils.isEmpty(mUserid)) {
			sendUserId = mUserid;
		}

	}

	@Override
	public String toString() {
		return "PushLiveBean{" +
				"mFid=" + mFid +
				", mLiveid='" + mLiveid + '\'' +
				", mTid=" + mTid +
				", mUserid='" + mUserid + '\'' +
				", mNickname='" + mNickname + '\'' +
				",headline''" + headline + '\'' +
				", mAvatar='" + mAvatar + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        // isPush is stored as one byte, 1 or 0; parse never sets it, so it keeps its true default
        // unless the public field is assigned.
        dest.writeByte(this.isPush ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mFid);
        dest.writeString(this.mLiveid);
        dest.writeInt(this.mTid);
        dest.writeString(this.mUserid);
        dest.writeString(this.mNickname);
        dest.writeString(this.headline);
        dest.writeString(this.mAvatar);
        dest.writeString(this.tjdot);
    }

	public static final Parcelable.Creator<PushLiveBean> CREATOR = new Parcelable.Creator<PushLiveBean>() {

		@Override
		public PushLiveBean createFromParcel(Parcel in) {
			return new PushLiveBean(in);
		}

		@Override
		public PushLiveBean[] newArray(int size) {
			return new PushLiveBean[size];
		}
	};
}
