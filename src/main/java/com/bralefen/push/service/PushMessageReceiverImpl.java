/*
 * Receives a vendor push SDK's client callbacks: a tapped notification launches whatever activity
 * resolves its skip content as a URI, and a registration id callback only logs.
 */
package com.bralefen.push.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bralefen.utils.LivingLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        if (msg != null) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            LivingLog.d("pushdev", "onNotificationMessageClicked:" + msg.getContent());
            Intent intent = new Intent();
            intent.setData(Uri.parse(msg.getSkipContent()));
            // NEW_TASK is required to start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        if (TextUtils.isEmpty(regId)) {
            LivingLog.d("pushdev", "onReceiveRegId:" + regId);
        }
    }
}
