/*
 * A message with no extra payload; parsing always succeeds.
 */
package com.bralefen.bean.chat;

import org.json.JSONObject;

public class ChatEvent extends BaseChat {
	@Override
	public boolean parseExtends(int nType, JSONObject root) {
		return true;
	}
}
