/*
 * Parses a payment chat message into sender and receiver users plus the receiver's balance and
 * income counters. The message is accepted only when both users parse.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSimiPay extends BaseChat {
	public long receiverBalance;
	public long receiverIncomep;
	public long receiver_income_p_seven_days;
	public String creatime;
	
	
	public AuchorBean mSender;
	public AuchorBean mReceiver;

	@Override
	public boolean parseExtends(int type, JSONObject json) {
		try {
			JSONObject jsonSender = json.optJSONObject("sender");
			if (jsonSender != null) {
				mSender = ChatJsonUtils.parseAuchorBean(jsonSender);
			}
			JSONObject jsonReceiver = json.optJSONObject("receiver");
			if (jsonReceiver != null) {
				mReceiver = ChatJsonUtils.parseAuchorBean(jsonReceiver);
			}
			
			// The numeric fields default to 0 and creatime to an empty string when their keys are
			// missing. They are set even when the message is later rejected.
			receiverIncomep = json.optLong("receiver_income_p");
			receiverBalance = json.optLong("receiver_balance");
			creatime = json.optString("creatime");
			receiver_income_p_seven_days = json.optLong("receiver_income_p_seven_days");
			if(mSender != null && mReceiver != null) {
			    return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
