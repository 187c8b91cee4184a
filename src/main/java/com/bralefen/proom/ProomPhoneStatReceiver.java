/*
 * Responds to a broadcast by reading the current call state from TelephonyManager, ignoring the
 * intent's contents, and posting an integer code on the default event bus: 11001 for idle, 11002
 * for off-hook, 11003 for ringing. Other states post nothing.
 */
package com.bralefen.proom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.LivingLog;

public class ProomPhoneStatReceiver extends BroadcastReceiver {
	public static final String TAG = "TelephonyManager_tag";

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service, nothing is logged or posted.
		if (tm == null) {
			return;
		}
		switch (tm.getCallState()) {
		case TelephonyManager.CALL_STATE_IDLE:
			LivingLog.e(TAG, "rec CALL_STATE_IDLE");
			EventBusManager.getInstance().getDefaultBus().post(11001);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			LivingLog.e(TAG, "rec CALL_STATE_OFFHOOK");
			EventBusManager.getInstance().getDefaultBus().post(11002);
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			LivingLog.e(TAG, "rec CALL_STATE_RINGING");
			EventBusManager.getInstance().getDefaultBus().post(11003);
			break;
		default:
			break;
		}
	}
}
