/*
 * Reads a music source, a duration and an optional offset from the message JSON and always accepts
 * the message.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchMusicBean extends BaseChat {
	
	public String origin;
	public int duration;
	public int offset;

	@Override
	public boolean parseExtends(int type, JSONObject json) {

		try {
			origin = json.getString("origin");
			duration = json.getInt("duration");
			
			// A missing offset throws and an empty one is skipped. Either way offset stays 0,
			// while origin and duration are already set.
			if(!TextUtils.isEmpty(json.getString("offset"))){
				offset = json.getInt("offset");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return true;
	}
}
