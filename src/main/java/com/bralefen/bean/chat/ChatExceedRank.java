/*
 * Parses a rank-change message into the current and previous top senders plus a subtype. That
 * subtype is then mapped to a rank name, a text colour and a drawable for display.
 */
package com.bralefen.bean.chat;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.LivingLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatExceedRank extends BaseChat{

	public AuchorBean topSender;
	public AuchorBean lastTopSender;
	int subtype;
	int incrid;

	@Override
	public boolean parseExtends(int nType, JSONObject root) {
		try {
			boolean result = false;
			JSONObject top = root.optJSONObject("top");
			if (top == null) {
				return false;
			}
			JSONObject json = top.optJSONObject("sender");
			topSender = ChatJsonUtils.parseAuchorBean(json);
			json = root.optJSONObject("last_top");
			if(json != null){
				lastTopSender = ChatJsonUtils.parseAuchorBean(json.optJSONObject("sender"));
			}
			subtype = root.optInt("subtype");
			incrid = root.optInt("incrid");
			result = true;
			return result;
		} catch (JSONException e) {
			LivingLog.logWarn("laofu", e.getMessage());
		}
		return false;
	}

	/**
	 * Subtypes 2, 3 and 5 each pick their own string. Any other value, including 0 when the key
	 * was absent, falls to R.string.rs. Resources are read through the application instance.
	 */
	public String getRankName() {
		String content = null;
		switch (subtype) {
		case 2:
			content = BaseApplication.getInstance().getResources().getString(R.string.rr);
			break;
		case 3:
			content = BaseApplication.getInstance().getResources().getString(R.string.ru);
			break;
		case 5:
			content = BaseApplication.getInstance().getResources().getString(R.string.rt);
			break;
		default:
			content = BaseApplication.getInstance().getResources().getString(R.string.rs);
			break;
		}
		return content;	}
	/**
	 * Only subtype 5 gets "#704922"; every other subtype gets white.
	 */
	public String getFontColor(){
		String result = null;
		switch (subtype) {
		case 5:
			result = "#704922";
			break;
		default:
			result = "#FFFFFF";
			break;
		}
		return result;
	}
	
	/**
	 * Uses the same subtype mapping as getRankName; the switch always replaces the -1 start value.
	 */
	public int getResInt(){
		int result = -1;
		switch (subtype) {
		case 2:
			result = R.drawable.BA;
			break;
		case 3:
			result = R.drawable.BB;
			break;
		case 5:
			result = R.drawable.Bz;
			break;
		default:
			result = R.drawable.aM;
			break;
		}
		return result;
	}

}
