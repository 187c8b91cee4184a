package com.bralefen.bean.chat;

import org.json.JSONException;
import org.json.JSONObject;

// 禁止发言: the user who may no longer chat in the room
public class ChatForgid extends BaseChatText {

	/**
	 * Needs the forbidden user.
	 */
	@Override
	protected boolean parse(JSONObject json) {
		try {
			mAuthorBean = ChatJsonUtils.parseAuchorBean(json);
			return mAuthorBean != null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
