/*
 * Builds and posts status-bar notifications for push messages while the app is in the background,
 * and cancels live-start notices when a local broadcast asks for it. sendLivingNotification
 * filters each message by login state, type and foreground state. It then asks the static
 * buildIntent for a target activity chosen by message type, creates a channel and builder, and
 * posts the notification using the message's priority as both notification id and PendingIntent
 * request code. The constructor registers a non-exported receiver on the given context. That
 * receiver uses the outer notificationManager and action string to cancel a notice and to call
 * setLiveNotice for a uid.
 */
package com.bralefen.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.push.core.PushStatistic;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.yuewan.Utils.AppShortCutUtil;
import com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.message.notify.list.MessageOfficialActivity;
import com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity;
import com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity;
import com.bralefen.yuewan.message.notify.sheet.MessageSheetActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationNew {

    public static Bitmap largeIcon = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.notification_large_icon);

    public static final String liveIdKey = "live_message_live_id";

    private Context context;
    public NotificationManager notificationManager = null;

    /**
     * Action the receiver filters on; a matching broadcast must also carry the int extra notify_id
     * and the string extra uid for the cancel to hit the right notification.
     */
    private String stopLiveBeginAction = "action_stop_live_begin_notify";
    NoticeBroadcastReceiver noticeReceiver;

    /**
     * Passed to setPriority both here and by QPushUpdateUIReceiver, so changing it affects both
     * notification paths.
     */
    public static final int PRIORITY_HIGH = 2;
    public static final int NO_ID = -1;


    /**
     * 用户预约类型
     */
    public static final int TYPE_SUBSCRIBE = 1;

    /**
     * The receiver is registered as soon as the object is built, so each new instance adds another
     * registration on the given context.
     */
    public PushNotificationNew(Context context) {
        this.context = context;
        notificationManager = Utils.getNotificationManager();
        noticeReceiver = new NoticeBroadcastReceiver();
        registerNoticeReceiver();
    }

    /**
     * 显示通知栏
     */
    public void sendLivingNotification(PushBeanNew cmdb) {
        // A null cmdb skips the login and type checks, but buildIntent returns null for it, so the
        // method returns at the null-intent check and posts nothing.
        if (cmdb != null) {
            if (!UserUtils.isLoggedIn()) {
                return;
            }

            // Type 118 has a route in buildIntent (MessageOfficialActivity), but this early return
            // keeps it from being posted from here.
            if (cmdb.type == 118) {
                return;
            }
        }
        // Notifications are only posted while the app is in the background; in the foreground the
        // method returns before building anything.
        if (!BaseApplication.getInstance().isBackground()) {
            return;
        }
        Intent it = buildIntent(context, cmdb);
        if (it == null) {
            LivingLog.e("pushpush", "sendLivingNotificationNew intent is null");
            return;
        }

        // On API 26 and up the channel is created on every call with the same id; below that
        // createChannel returns null and createBuilder falls back to a builder without a channel.
        NotificationChannel channel = createChannel(notificationManager, "hualianlive", "hualianlive");
        NotificationCompat.Builder builder = createBuilder(context, channel);

        builder.setOngoing(false);
        builder.setPriority(PRIORITY_HIGH);
        builder.setColor(Color.parseColor("#EAA935"));
        builder.setSmallIcon(R.drawable.notification_small_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));
        builder.setContentTitle(cmdb.title);
        builder.setContentText(cmdb.text);
        // The L suffix makes the product a long, so a seconds value such as 1700000000 becomes
        // 1700000000000 ms without int overflow.
        builder.setWhen(cmdb.time * 1000L);
        Notification notification = builder.build();
        // Plain assignment replaces any flags the builder set, leaving only auto-cancel, so
        // tapping the notification dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The message priority doubles as the notification id, so two messages with the same
        // priority replace each other on screen, and FLAG_CANCEL_CURRENT with the same request
        // code replaces the earlier PendingIntent.
        int notifyId = cmdb.priority;
        // FLAG_IMMUTABLE is only added from API 23, where the constant exists; older versions get
        // just FLAG_CANCEL_CURRENT.
        notification.contentIntent = PendingIntent.getActivity(context, notifyId, it, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        notificationManager.notify(notifyId, notification);
        // Statistics and the launcher badge refresh run only after notify, so filtered or
        // unroutable messages are never counted.
        PushStatistic.onPushTypeEvent(cmdb.channelId, cmdb.type, this.context);
        EventAgentWrapper.onDisplayNotification(context, cmdb.type, cmdb.channelId, cmdb.action);
        AppShortCutUtil.refreshAppIconNum(context);
    }

    /**
     * Returns null below API 26, where channels do not exist; callers must pass that null on to
     * createBuilder.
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
     * The channel id is only used when a channel was created on API 26+, otherwise the builder
     * gets a null channel id.
     */
    public NotificationCompat.Builder createBuilder(Context context, NotificationChannel channel) {
        if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, channel.getId());
        } else {
            return new NotificationCompat.Builder(context, null);
        }
    }

    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    class NoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LivingLog.e("fjh", "NoticeBroadcastReceiver onReceive action:" + intent.getAction());
            try {
                if (intent != null) {
                    if (stopLiveBeginAction.equals(intent.getAction())) {
                        // A missing notify_id extra defaults to Integer.MIN_VALUE, and cancel is
                        // still called with that id.
                        int notify_id = intent.getIntExtra("notify_id", Integer.MIN_VALUE);
                        String uid = intent.getStringExtra("uid");
                        LivingLog.e("fjh", "NoticeBroadcastReceiver onReceive notify_id:" + notify_id + ", uid:" + uid);
                        notificationManager.cancel(notify_id);
                        UserHttpManager.getInstance().setLiveNotice(uid, "N", null);
                    }
                }
            } catch (Throwable throwable) {

            }
        }
    }

    public void registerNoticeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(stopLiveBeginAction);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        context.registerReceiver(this.noticeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Returns null for a null bean, for type 0, for any type without a case, and for type 231 with
     * an empty or unparsable subtitle; the caller treats null as a reason not to notify.
     */
    public static Intent buildIntent(Context context, PushBeanNew bean) {
        if (bean == null || bean.type == 0) return null;

        Intent intent = null;
        switch (bean.type) {
            case 39:
            case 44: {
                intent = new Intent(context, MessageChatActivity.class);
                intent.putExtra("param1", bean.url);
                intent.putExtra("param2", bean.imageUrl);
                intent.putExtra("param3", bean.tag);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            }
            // All these types open the same official-message list with no extra data beyond the
            // common extras added below.
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 118: {
                intent = new Intent(context, MessageOfficialActivity.class);
                break;
            }
            case 1: {
                intent = new Intent(context, MessageSubscribleActivity.class);
                break;
            }
            case 226: {
                intent = new Intent(context, MessageSecretaryActivity.class);
                break;
            }
            case 227:
            case 228:
            case 229: {
                intent = new Intent(context, MessageSheetActivity.class);
                // Maps the push type to the sheet's own type: 227 becomes 17, 229 becomes 18, 228
                // becomes 19; the starting 0 cannot survive, because every case value matches a
                // branch.
                int type = 0;
                if (bean.type == 227) {
                    type = 17;
                } else if (bean.type == 229) {
                    type = 18;
                }  else if (bean.type == 228) {
                    type = 19;
                }
                intent.putExtra("param1", type);
                if (! TextUtils.isEmpty(bean.subtitle)) {
                    try {
                        // 仅解析附加数据，结果未使用
                        new JSONObject(bean.subtitle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // The intent is only created when subtitle is non-empty and parses as a JSON object;
            // an empty subtitle leaves intent null, so no notification is shown.
            case 231:
                if (!TextUtils.isEmpty(bean.subtitle)) {
                    try {
                        JSONObject jsonObject = new JSONObject(bean.subtitle);
                        intent = new Intent(context, PlaceOrderChioceAnchorAct.class);
                        // demand_id is read as an int but passed on as a string, so 42 becomes
                        // "42".
                        intent.putExtra("demand_id", String.valueOf(jsonObject.getInt("demand_id")));
                        intent.putExtra("timeout", jsonObject.getInt("timeout"));
                        intent.putExtra("had_accepted_list", jsonObject.getBoolean("had_accepted_list"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

        // Every returned intent gets NEW_TASK, needed when it is launched from a notification
        // rather than an activity, plus the type, trace id and batch extras used for tracking.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("notification_type", bean.type);
            intent.putExtra("notification_traceid", bean.channelId);
            intent.putExtra("notification_batch", bean.action);
        }
        return intent;
    }
}
