/*
 * Holds a privilege-change push. parse reads creatime and turns the raw "sender" JSON into an
 * AuchorBean whose uid becomes the sender id. convert repeats that conversion after the base
 * class's own convert.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

/**
 * 特权变更推送
 */

public class PushPrivilegeBean extends BasePushMessage {

	public String creatime;
	/**
	 * Starts empty rather than null, so the isEmpty checks skip conversion until parse stores a
	 * string.
	 */
	public String senderJson = "";
	public AuchorBean sender;

	@Override
	public void parse(JSONObject object) {
		super.parse(object);
		creatime = object.optString("creatime");
		this.senderJson = object.optString("sender");
		if(!TextUtils.isEmpty(this.senderJson)){
			sender = JSONUtils.fromJson(AuchorBean.class, this.senderJson);
			// Unlike the sibling beans, uid is copied whenever the sender is non-null, so an empty
			// uid replaces the previous sendUserId.
			if(sender != null)
				sendUserId = sender.uid;
		}
	}

	@Override
	public void convert()
	{
		// Runs the base conversion first; the sender step then overrides sendUserId when it finds
		// a sender.
		super.convert();
		if(!TextUtils.isEmpty(this.senderJson)){
			sender = JSONUtils.fromJson(AuchorBean.class, this.senderJson);
			if(sender != null)
				sendUserId = sender.uid;
		}
	}

	public PushPrivilegeBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Only creatime and sender are written after the base fields. After unparceling, senderJson keeps its ""
		// default, so convert leaves the parceled sender in place.
		dest.writeString(this.creatime);
		dest.writeParcelable(this.sender, flags);
	}

	protected PushPrivilegeBean(Parcel in) {
		super(in);
		this.creatime = in.readString();
		this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
	}

	public static final Parcelable.Creator<PushPrivilegeBean> CREATOR = new Parcelable.Creator<PushPrivilegeBean>() {
		@Override
		public PushPrivilegeBean createFromParcel(Parcel in) {
			return new PushPrivilegeBean(in);
		}

		@Override
		public PushPrivilegeBean[] newArray(int size) {
			return new PushPrivilegeBean[size];
		}
	};
}
