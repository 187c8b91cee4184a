/*
 * Holds a user-control push that adds a numeric live id to the base message; parse reads it, and
 * it is parceled as one int after the base fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUserContrlBean extends BasePushMessage {

	public int liveid;

	@Override
	public void parse(JSONObject object) {
		super.parse(object);
		if(object != null){
			try {
				// A missing key keeps the current value, 0 on a new bean. A value that getInt
				// cannot read as a number throws, and the exception is printed, with the same
				// result.
				if(object.has("liveid")){
				    liveid = object.getInt("liveid");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.liveid);
	}

	public PushUserContrlBean() {
	}

	protected PushUserContrlBean(Parcel in) {
		super(in);
		this.liveid = in.readInt();
	}

	public static final Parcelable.Creator<PushUserContrlBean> CREATOR = new Parcelable.Creator<PushUserContrlBean>() {
		@Override
		public PushUserContrlBean createFromParcel(Parcel in) {
			return new PushUserContrlBean(in);
		}

		@Override
		public PushUserContrlBean[] newArray(int size) {
			return new PushUserContrlBean[size];
		}
	};
}
