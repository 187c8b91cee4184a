/*
 * A kick-out chat message naming the removed user and the operator who removed them, parsed from
 * JSON and exposed through the join/quit interface.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.i.IJoinQuit;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatKickOut extends BaseChatText implements IJoinQuit {
	public AuchorBean mOperator;

	@Override
	protected boolean parse(JSONObject json) {
		try {
			mAuthorBean = ChatJsonUtils.parseAuchorBean(json);
			JSONObject operatorJson = json.optJSONObject("operator");
			if (operatorJson != null) {
				mOperator = ChatJsonUtils.parseAuchorBean(operatorJson);
			}
			// Fails unless both profiles parse. parseAuchorBean returns null only for null input,
			// so in practice a missing "operator" object is what returns false.
			if (mAuthorBean != null && mOperator != null) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public AuchorBean getAuchorBean() {
		return this.mAuthorBean;
	}

	@Override
	public String getRelateid() {
		return this.mRelateId;
	}

	@Override
	public int getWatches() {
		if (mAuthorBean != null){
			// Takes the larger of the two counts; for example, watches 5 and memberCount 12 give
			// 12.
			return Math.max(mAuthorBean.watches, this.memberCount);
		}
		return this.memberCount;
	}

	@Override
	public long getFever() {
		return -1;
	}

}
