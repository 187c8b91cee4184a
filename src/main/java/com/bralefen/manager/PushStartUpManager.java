/*
 * Turns push payloads into system notifications and in-app navigation. showNotification acts only
 * while the app is in the background: it reads the title and text from the payload's
 * "notification" JSON object and posts a notification whose tap opens PushStartUpActivity with the
 * whole PushMessageModel under "key_message". getPushMessageFromIntent reads the model back from
 * that extra. getJumpData, parseJumpData and jumpToPage then lead from the model to a jump string,
 * to a BaseJumpData, and to navigation through CommonJumpUtils. Each of these four methods catches
 * and logs its own exceptions and yields null, an empty string or no action instead of throwing.
 */
package com.bralefen.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.cover.PushStartUpActivity;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.qihoo.manufacturer.PushMessageModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushStartUpManager {

    public static final String TAG = "PushStartUpManager";

    private static PushStartUpManager instance;

    /**
     * Fetched lazily by showNotification through Utils.getNotificationManager and reused
     * afterwards.
     */
    public NotificationManager notificationManager = null;

    private PushStartUpManager() {
    }

    /**
     * Both logging helpers write through LivingLog.e, so debug lines appear at the same level as
     * errors.
     */
    public void logDebug(String log) {
        LivingLog.e(TAG, log);
    }

    public void logError(String log) {
        LivingLog.e(TAG, log);
    }

    public static PushStartUpManager getInstance() {
        if (instance == null) {
            instance = new PushStartUpManager();
        }
        return instance;
    }

    /**
     * Uses the same "key_message" key that showNotification puts on the notification intent. A
     * null intent, or an extra of another type, is caught and gives null.
     */
    public PushMessageModel getPushMessageFromIntent(Intent intent) {
        PushMessageModel pushMessageModel = null;
        try {
            pushMessageModel = (PushMessageModel) intent.getSerializableExtra("key_message");
        } catch (Exception e) {
            logError("setIntentData error: " + e.getMessage());
        }
        return pushMessageModel;
    }

    /**
     * A non-empty jumpData field wins. Otherwise the string is read from content as
     * notification.jump_data, e.g. {"notification":{"jump_data":"[...]"}}. It never returns null:
     * a null model, empty content or JSON missing those keys leaves the initial empty string.
     */
    public String getJumpData(PushMessageModel model) {
        String jumpData = "";
        try {
            if (model != null) {
                if (!TextUtils.isEmpty(model.jumpData)) {
                    jumpData = model.jumpData;
                    PushStartUpManager.getInstance().logDebug("jumpData=" + jumpData);
                } else {
                    if (!TextUtils.isEmpty(model.content)) {
                        JSONObject object = new JSONObject(model.content);
                        JSONObject jsonObject = object.getJSONObject("notification");
                        jumpData = jsonObject.getString("jump_data");
                        PushStartUpManager.getInstance().logDebug("jumpData=" + jumpData);
                    } else {
                        PushStartUpManager.getInstance().logDebug("jumpData=null");
                    }
                }
            } else {
                PushStartUpManager.getInstance().logDebug("jumpData=null");
            }
        } catch (Exception e) {
            logError("setIntentData error: " + e.getMessage());
        }
        return jumpData;
    }

    public void jumpToPage(Context context, BaseJumpData baseJumpData) {
        if (baseJumpData != null) {
            try {
                logDebug("onReceive: " + baseJumpData.type);
                CommonJumpUtils.getInstance().jump(context, baseJumpData);
            } catch (Exception e) {
                logError("jumpToPage error" + e.getMessage());
            }
        }
    }


    /**
     * Expects a JSON array of string-to-string objects and merges them into one map in array
     * order, so a later duplicate key overwrites an earlier one. For
     * [{"type":"a","id":"1"},{"id":"2"}] the result has type "a" and data {type=a, id=2}. Empty
     * input or any parse failure gives null. This includes a null list from JSONUtils, where
     * list.size throws.
     */
    public BaseJumpData parseJumpData(String jumpData) {
        if (!TextUtils.isEmpty(jumpData)) {
            try {
                HashMap<String, String> tmp = new HashMap();
                Type type = new TypeToken<ArrayList<Map<String, String>>>() {
                }.getType();
                List<Map<String, String>> list = (List<Map<String, String>>) JSONUtils.fromJsonWithType(jumpData, type);
                for (int i = 0; i < list.size(); i++) {
                    Map<String, String> map = list.get(i);
                    tmp.putAll(map);
                }
                String cmdType = tmp.get("type");
                BaseJumpData baseJumpData = new BaseJumpData();
                baseJumpData.type = cmdType;
                baseJumpData.data = tmp;
                return baseJumpData;
            } catch (Exception e) {
                logError("parseJumpData error" + e.getMessage());
            }
        }
        return null;
    }

    public void showNotification(Context context, PushMessageModel pushMessageModel) {
        // In the foreground no system notification is posted; the method returns before touching
        // the manager.
        boolean isBackground = BaseApplication.getInstance().isBackground();
        if (!isBackground) {
            PushStartUpManager.getInstance().logDebug("not isBackground, pass");
            return;
        }

        if (notificationManager == null) {
            notificationManager = Utils.getNotificationManager();
        }

        if (pushMessageModel != null) {
            try {
                // Both title and content are required: a missing key makes getString throw, which
                // is logged, and nothing is posted.
                JSONObject object = new JSONObject(pushMessageModel.content);
                JSONObject jsonObject = object.getJSONObject("notification");
                String title = jsonObject.getString("title");
                String message = jsonObject.getString("content");
                Intent intent = new Intent(context, PushStartUpActivity.class);
                intent.putExtra("key_message", pushMessageModel);
                logDebug("excute notification");

                String channel_id = "fentavex_push";
                String channel_name = "fentavex_push";
                // Below Android O the channel is null, and the builder is then made without a
                // channel id.
                NotificationChannel channel = createNotificationChannel(notificationManager, channel_id, channel_name);
                NotificationCompat.Builder mBuilder = createNotificationBuilder(context, channel);
                mBuilder.setOngoing(false);
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                mBuilder.setColor(Color.parseColor("#EAA935"));
                mBuilder.setSmallIcon(R.drawable.push_small_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.push_large_icon));
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(message);
                mBuilder.setWhen(System.currentTimeMillis());

                Notification notification = mBuilder.build();
                // Plain assignment, so the final flags are exactly auto-cancel and the
                // notification is dismissed when tapped.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // The model's hash serves as both the notification id and the PendingIntent
                // request code. Distinct messages therefore get separate notifications, while an
                // equal hash replaces the earlier one. FLAG_CANCEL_CURRENT discards the old
                // PendingIntent so the new extra is delivered. FLAG_IMMUTABLE is added only from
                // Android M, where it exists.
                int notification_id = pushMessageModel.hashCode();
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        notification_id, intent, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
                notification.contentIntent = contentIntent;
                notificationManager.notify(notification_id, notification);
            } catch (Exception e) {
                logError("onReceiveNotification error: " + e.getMessage());
            }
        }
    }

    /**
     * Below Android O it returns null without touching the manager. Creating a channel again with
     * an existing id does not add a second channel.
     */
    public NotificationChannel createNotificationChannel(NotificationManager notificationManager, String CHANNEL_ID, String CHANNEL_NAME) {
        NotificationChannel pushChannel = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            pushChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            pushChannel.enableLights(true);
            pushChannel.setLightColor(Color.RED);
            // 如果使用中的设备支持通知灯，则说明此通知通道是带灯的
            notificationManager.createNotificationChannel(pushChannel);
        }
        return pushChannel;
    }

    /**
     * With no channel, the builder gets a null channel id, which older releases ignore.
     */
    public NotificationCompat.Builder createNotificationBuilder(Context context, NotificationChannel pushChannel) {
        NotificationCompat.Builder nb = null;
        if (pushChannel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb = new NotificationCompat.Builder(context, pushChannel.getId());
        } else {
            nb = new NotificationCompat.Builder(context, null);
        }
        return nb;
    }
}
