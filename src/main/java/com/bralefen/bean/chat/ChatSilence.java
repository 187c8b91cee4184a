/*
 * Accepts a silence chat message only when both the affected user, parsed from the message root,
 * and the operator object parse into AuchorBeans.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSilence extends BaseChatText {
	public AuchorBean mOperator;

	@Override
	protected boolean parse(JSONObject json) {
		try {
			mAuthorBean = ChatJsonUtils.parseAuchorBean(json);
			JSONObject jsonOperator = json.optJSONObject("operator");
			if (jsonOperator != null) {
				mOperator = ChatJsonUtils.parseAuchorBean(jsonOperator);
			}
			if(mAuthorBean != null && mOperator != null) {
				return true;
			}
		} catch (JSONException e) {
			// A parse error leaves the message rejected.
			e.printStackTrace();
		}
		return false;
	}
}
