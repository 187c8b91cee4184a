/*
 * Receives callbacks from a vendor push SDK by extending its PushService. Each override passes the
 * message to the base implementation first; the app and data message variants then call a method
 * on the message and log, and the data variant hands the base the application context.
 */
package com.bralefen.push.service;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;
import com.bralefen.utils.LivingLog;

public class OppoPushMessageService extends PushService {

	private static final String TAG = "OppoPushMessageService";

	@Override
	public void processMessage(Context context, CommandMessage commandMessage) {
		super.processMessage(context, commandMessage);
	}

	@Override
	public void processMessage(Context context, AppMessage appMessage) {
		super.processMessage(context, appMessage);
		appMessage.a();
		LivingLog.e(TAG, "processMessage appMessage");
	}

	@Override
	public void processMessage(Context context, SptDataMessage sptDataMessage) {
		super.processMessage(context.getApplicationContext(), sptDataMessage);
		sptDataMessage.b();
		LivingLog.e(TAG, "processMessage content");
	}
}
