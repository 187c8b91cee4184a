/*
 * Carries a pop-up activity message. parseExtends copies the scheme, time window, live id and
 * client version from the JSON into a PushActiveDialogBean and also keeps the whole JSON object on
 * it. The Parcel code appends that bean after the base fields.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.PushActiveDialogBean;

import org.json.JSONObject;

public class ChatActiveDialog extends BaseChat {
	
	public PushActiveDialogBean pushActiveDialogBean;

	@Override
	public boolean parseExtends(int nType, JSONObject root) {
		// Builds a fresh bean on each call and always returns true, whatever nType or keys are
		// present. Missing keys become empty strings or 0 through optString and optLong.
		pushActiveDialogBean = new PushActiveDialogBean();
		pushActiveDialogBean.mPushJson = root;
		pushActiveDialogBean.scheme = root.optString("scheme");
		pushActiveDialogBean.creatime = root.optLong("creatime");
		pushActiveDialogBean.endtime = root.optLong("endtime");
		pushActiveDialogBean.liveid = root.optString("liveid");
		pushActiveDialogBean.client_version = root.optString("client_version");
		return true;
	}

	public ChatActiveDialog() {
		
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(pushActiveDialogBean, flags);
	}
	
	protected ChatActiveDialog(Parcel in) {
		super(in);
		// Read after the base fields, matching writeToParcel.
		pushActiveDialogBean = in.readParcelable(PushActiveDialogBean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ChatActiveDialog> CREATOR = new Parcelable.Creator<ChatActiveDialog>() {
		public ChatActiveDialog createFromParcel(Parcel in) {
			return new ChatActiveDialog(in);
		}

		public ChatActiveDialog[] newArray(int size) {
			return new ChatActiveDialog[size];
		}
	};
}
