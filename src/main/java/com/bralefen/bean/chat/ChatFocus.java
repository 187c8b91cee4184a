/*
 * Parses a follow message. The author is read from the root object itself and enriched from
 * "follower", and the followed user is read from "following".
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFocus extends BaseChatText {
	
	public AuchorBean mFollowing;
	
	
	@Override
	protected boolean parse(JSONObject root) {
		try {
			
			mAuthorBean = ChatJsonUtils.parseAuchorBean(root);
			JSONObject data = root.optJSONObject("follower");
			if (data != null) {
				AuchorBean followerBean = ChatJsonUtils.parseAuchorBean(data);
				// The follower's noble, club and equipments replace the author's values only when
				// they are non-null.
				if (followerBean != null && mAuthorBean != null) {
					if (followerBean.noble != null) {
						mAuthorBean.noble = followerBean.noble;
					}
					if (followerBean.club != null) {
						mAuthorBean.club = followerBean.club;
					}
					if (followerBean.equipments != null) {
						mAuthorBean.equipments = followerBean.equipments;
					}
				}
				
			}
			JSONObject werify = root.optJSONObject("following");
			if (werify != null) {
				mFollowing = ChatJsonUtils.parseAuchorBean(werify);
			}
			
			// Both the author and the followed user must parse to non-null.
			if (mAuthorBean != null && mFollowing != null) {
				return true;
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
