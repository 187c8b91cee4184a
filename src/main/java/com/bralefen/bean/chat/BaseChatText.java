/*
 * Adds an author and a related id to chat messages that carry text. parseExtends is final, so
 * every subclass has mRelateId set before its own parse runs. mRelateId and mAuthorBean are
 * appended to the base Parcel stream, and errors are logged rather than thrown.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public abstract class BaseChatText extends BaseChat {
	private static final String TAG = "BaseChatText";
	public AuchorBean mAuthorBean;
	public String mRelateId;
	public SpannableStringBuilder mChatText;
	public SpannableStringBuilder mLargeChatText;
	public int welcome_btn;
	public String welcome_msg;
	
	public BaseChatText() {
		
	}
	
	@Override
	public final boolean parseExtends(int nType, JSONObject root) {
		mRelateId = root.optString("liveid");
		if (TextUtils.isEmpty(mRelateId)) {
			mRelateId = roomId;
		}
		return parse(root);
	}


	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		try{
		dest.writeString(mRelateId);
		dest.writeParcelable(mAuthorBean, flags);
		}catch(Exception e){
			Log.e(TAG, "writeToParcel ", e);
		}
	}

	protected BaseChatText(Parcel in) {
		super(in);
		try{
		// Must mirror the write order: mRelateId first, then the author.
		mRelateId = in.readString();
		mAuthorBean = in.readParcelable(AuchorBean.class.getClassLoader());
		}catch(Exception e){
			Log.e(TAG, "BaseChatText ", e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	protected abstract boolean parse(JSONObject root);

}
