/*
 * Handles a broadcast that carries a PushMessageModel under "push_message" and posts a
 * notification for it. Nothing is posted when the app is in the foreground, the extras or key are
 * absent, or the model's jumpData is empty. The notification manager is fetched on first use and
 * kept in the field. The channel and builder are set up the same way as in PushNotificationNew,
 * but on the "fentavex_push" channel.
 */
package com.bralefen.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.cover.PushStartUpActivity;
import com.bralefen.manager.PushStartUpManager;
import com.bralefen.utils.Utils;
import com.qihoo.manufacturer.PushMessageModel;

/**
 * Posts a notification for a manufacturer push while the app is backgrounded. Tapping it opens
 * PushStartUpActivity with the push message.
 */
public class QPushUpdateUIReceiver extends BroadcastReceiver {

    public NotificationManager notificationManager = null;


    @Override
    public void onReceive(Context mContext, Intent intent) {
        // In the foreground the broadcast is only logged and dropped, before the manager is even
        // fetched.
        if (!BaseApplication.getInstance().isBackground()) {
            PushStartUpManager.getInstance().logDebug("not isBackground, pass");
            return;
        }

        // Fetched lazily and cached in the field, so later broadcasts on this instance reuse the
        // same manager.
        if (notificationManager == null) {
            notificationManager = Utils.getNotificationManager();
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Both checks run before getSerializable and the cast, so a broadcast without extras or
        // without the key returns quietly.
        if (!bundle.containsKey("push_message")) {
            return;
        }
        PushMessageModel model = (PushMessageModel) bundle.getSerializable("push_message");
        // jumpData must be non-empty; without it the method returns without notifying.
        if (model == null || TextUtils.isEmpty(model.jumpData)) {
            return;
        }
        Intent it = new Intent(mContext, PushStartUpActivity.class);
        // PushStartUpActivity receives the whole model under "key_message".
        it.putExtra("key_message", model);
        PushStartUpManager.getInstance().logDebug("excute notification");
        NotificationChannel channel = createChannel(notificationManager, "fentavex_push", "fentavex_push");
        NotificationCompat.Builder builder = createBuilder(mContext, channel);
        builder.setOngoing(false);
        builder.setPriority(PushNotificationNew.PRIORITY_HIGH);
        builder.setColor(Color.parseColor("#EAA935"));
        builder.setSmallIcon(R.drawable.notification_small_icon).setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_large_icon));
        builder.setContentTitle(model.title);
        builder.setContentText(model.content);
        // Uses the posting time, since no timestamp is read from the model.
        builder.setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The model's hashCode serves as both notification id and request code, so two models with
        // the same hash replace each other's notification and PendingIntent.
        int notifyId = model.hashCode();
        notification.contentIntent = PendingIntent.getActivity(mContext, notifyId, it, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Returns null below API 26; createBuilder then builds without a channel id.
     */
    public NotificationChannel createChannel(NotificationManager notificationManager, String channelId, String channelName) {
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            channel = new NotificationChannel(channelId, channelName, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(channel);
        }
        return channel;
    }

    /**
     * Below API 26, or with a null channel, the builder is created with a null channel id.
     */
    public NotificationCompat.Builder createBuilder(Context context, NotificationChannel channel) {
        if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, channel.getId());
        } else {
            return new NotificationCompat.Builder(context, null);
        }
    }
}
