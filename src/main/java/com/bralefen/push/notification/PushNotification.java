/*
 * Turns incoming push messages into system notifications. showPushMessage filters a few message
 * types, then either builds a standard notification in sendLivingNotification or first fetches an
 * avatar or logo through the Fresco pipeline and fills a custom RemoteViews layout via
 * sendWithAvatar and sendCustomNotification. Both paths run the same steps: isNotificationEnabled,
 * buildIntent for the tap target, a channel and builder from createChannel and createBuilder,
 * applyAlert for sound and light, a PendingIntent keyed by the message id, then notify and
 * statistics calls. The constructor registers a receiver that cancels a given notification and
 * switches off a user's live notice when its in-app broadcast arrives.
 */
package com.bralefen.push.notification;

import android.app.ActivityManager;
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
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.push.PushWeakUpBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.push.bean.PushMessageBean;
import com.bralefen.push.bean.PushSheetBean;
import com.bralefen.push.core.PushStatistic;
import com.bralefen.snackbar.bar.SnackBarHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.yuewan.Utils.AppShortCutUtil;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.message.notify.list.MessageOfficialActivity;
import com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity;
import com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity;
import com.bralefen.yuewan.message.notify.sheet.MessageSheetActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushNotification {
    public final static int VALUE_NONE = -1;
    public final static int VALUE_ONE = 1;
    public final static int VALUE_TWO = 2;

    /**
     * Extra key under which buildIntent stores the live bean's mTid for types 2 and 6.
     */
    public final static String LIVE_ID_EXTRA = "live_message_live_id";

    private Context context;
    /**
     * Decoded once when the class loads, from the application context rather than an instance's
     * context.
     */
    public static Bitmap defaultIcon = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.vU);

    public NotificationManager notificationManager = null; // Notification管理

    /**
     * The only action registerReceiver adds to the filter, so it is the only broadcast the
     * receiver handles.
     */
    private String stopLiveAction = "action_stop_live_begin_notify";

    NoticeBroadcastReceiver receiver = new NoticeBroadcastReceiver();

    /**
     * Reads extras notify_id (Integer.MIN_VALUE when absent) and uid: cancels that notification,
     * then calls setLiveNotice for uid with "N". Any Throwable from either step is swallowed so it
     * does not propagate out of onReceive.
     */
    class NoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LivingLog.writeLog("kmoe", "NoticeBroadcastReceiver onReceive action:" + intent.getAction());
            if (intent == null) {
                return;
            }

            try {
                if (stopLiveAction.equals(intent.getAction())) {
                    int notifyId = intent.getIntExtra("notify_id", Integer.MIN_VALUE);
                    String uid = intent.getStringExtra("uid");
                    LivingLog.writeLog("kmoe", "NoticeBroadcastReceiver onReceive notify_id:" + notifyId + ", uid:" + uid);
                    notificationManager.cancel(notifyId);
                    UserHttpManager.getInstance().setLiveNotice(uid, "N", null);
                }
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * notificationManager is assigned before registerReceiver so the receiver has a manager to
     * cancel through by the time a broadcast can arrive.
     */
    public PushNotification(Context context) {
        this.context = context;
        // 获取Notification管理器
        notificationManager = Utils.getNotificationManager();
        registerReceiver();
    }

    public static int getSmallIconRes() {
        final boolean isNew = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
        return isNew ? R.drawable.mJ : R.drawable.vU;
    }


    /**
     * Manufacturer and brand must both match, case-insensitively; sendCustomNotification uses this
     * to choose layout hT over hS.
     */
    private boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && "xiaomi".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Type -9999 is dropped when no user is logged in and type 118 is always dropped. When
     * BlackWhiteList.isSupported() is true the standard-layout path is used, otherwise the image
     * path. A null message ends at isNotificationEnabled in either sender, so nothing is shown.
     */
    public void showPushMessage(BasePushMessage pushmsg) {
        if (pushmsg != null && pushmsg.mType == -9999 && !UserUtils.isLogin()) {
            return;
        }
        if (pushmsg != null && pushmsg.mType == 118) {
            return;
        }
        if (BlackWhiteList.isSupported()) {
            sendLivingNotification(pushmsg);
        } else {
            String avatarUrl = getAvatarUrl(pushmsg);
            sendWithAvatar(pushmsg, avatarUrl);
        }
        // After posting, a type 2 PushLiveBean with a non-empty live id is also queued with
        // SnackBarHelper, provided live push is enabled.
        if (UserUtils.isLivePushEnabled() && pushmsg instanceof PushLiveBean && pushmsg != null && pushmsg.mType == 2) {
            PushLiveBean pushLiveBean = (PushLiveBean) pushmsg;
            String liveid = pushLiveBean.mLiveid;
            LivingLog.logWarn("PushNotification", "直播推送PushLiveBean----liveid===" + liveid);
            if (!TextUtils.isEmpty(liveid)) {
                SnackBarHelper.getInstance().addPendingLive(pushLiveBean);
            }
        }
    }

    /**
     * Returns mAvatar for PushLiveBean, logo for PushWeakUpBean and an empty string otherwise; an
     * empty or null result makes sendWithAvatar skip the image fetch.
     */
    private String getAvatarUrl(BasePushMessage msg) {
        String avatarUrl = "";
        if (msg instanceof PushLiveBean) {
            PushLiveBean live = (PushLiveBean) msg;
            avatarUrl = live.mAvatar;
            LivingLog.logWarn("PushNotification", "PushLiveBean----" + avatarUrl);
        }
        if (msg instanceof PushWeakUpBean) {
            PushWeakUpBean weakUpBean = (PushWeakUpBean) msg;
            avatarUrl = weakUpBean.logo;
            LivingLog.logVerboseTagged("jdoe", "PushWeakUpBean.logo:" + avatarUrl);
        }
        return avatarUrl;
    }

    private void sendLivingNotification(BasePushMessage pushmsg) {

        if (!isNotificationEnabled(pushmsg)) {
            LivingLog.writeLog("pushpush", "sendLivingNotificationNew notification switch is off");
            return;
        }

        // A null intent (null message, type 0, a live message from the current user, or a type
        // buildIntent does not list) means nothing is posted at all.
        Intent intent = buildIntent(context, pushmsg);
        if (intent == null) {
            LivingLog.writeLog("pushpush", "sendLivingNotificationNew intent is null");
            return;
        }
        String title = pushmsg.mTitle;
        String time = formatTime(pushmsg.mTime);
        int notificationID = pushmsg.mnID;
        // Title rule shared with sendCustomNotification: a non-empty headline on a wake-up or live
        // bean replaces mTitle.
        if (pushmsg instanceof PushWeakUpBean) {
            PushWeakUpBean weakUpBean = (PushWeakUpBean) pushmsg;
            if (TextUtils.isEmpty(weakUpBean.headline)) {
                title = pushmsg.mTitle;
            } else {
                title = weakUpBean.headline;
            }
        } else if (pushmsg instanceof PushLiveBean) {
            PushLiveBean pushLiveBean = (PushLiveBean) pushmsg;
            if (TextUtils.isEmpty(pushLiveBean.headline)) {
                title = pushmsg.mTitle;
            } else {
                title = pushLiveBean.headline;
            }
        }
        String channelId = "hualianlive";
        String channelName = "hualianlive";
        NotificationChannel notificationChannel = createChannel(notificationManager, channelId, channelName);
        NotificationCompat.Builder notificationBuilder = createBuilder(context, notificationChannel);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setColor(Color.parseColor("#EAA935"));
        notificationBuilder.setSmallIcon(R.drawable.mJ).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.vU));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(pushmsg.mText);
        // mTime is in seconds; multiplying by 1000L gives the milliseconds setWhen expects, in
        // long arithmetic so the product does not overflow int.
        notificationBuilder.setWhen(pushmsg.mTime * 1000L);

        Notification notification = notificationBuilder.build();
        // applyAlert changes the built notification's defaults, flags and LED fields, so it has to
        // run after build() and before notify().
        boolean apply = applyAlert(pushmsg, notification);
        if (apply) {
            markNotified(pushmsg);
        }
        // Auto-cancel removes the notification from the shade once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Using mnID as request code gives one PendingIntent per notification id;
        // FLAG_CANCEL_CURRENT replaces any earlier one with that id so the newest message's extras
        // are delivered. FLAG_IMMUTABLE is added only from API 23, where it exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pushmsg.mnID, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notificationID, notification);
        PushStatistic.onPushMessageEvent(pushmsg, context);
        EventAgentWrapper.onDisplayNotification(context, pushmsg.mType, pushmsg.mTraceid, pushmsg.batchid);
        // Only this path refreshes the launcher icon count.
        AppShortCutUtil.refreshAppIconNum(context);
    }


    /**
     * Returns null below API 26, which createBuilder takes as the cue to build without a channel;
     * at 26 and above the channel is registered before use, and registering an existing id again
     * does not create a second channel.
     */
    public NotificationChannel createChannel(NotificationManager notificationManager, String channelId, String channelName) {
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(mChannel);
        }
        return mChannel;
    }


    public NotificationCompat.Builder createBuilder(Context context, NotificationChannel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {
            return new NotificationCompat.Builder(context, channel.getId());
        } else {
            return new NotificationCompat.Builder(context, null);
        }
    }

    /**
     * 将推送消息在状态栏显示，图片url，标题，时间，内容
     */
    private void sendWithAvatar(final BasePushMessage pushmsg, String imageUrl) {

        // Both checks run before any image work, so no download starts for a message that would
        // not be shown.
        if (!isNotificationEnabled(pushmsg)) {
            LivingLog.writeLog("pushpush", "sendLivingNotificationNew notification switch is off");
            return;
        }

        final Intent intent = buildIntent(context, pushmsg);
        if (intent == null) {
            LivingLog.writeLog("pushpush", "sendLivingNotificationNew intent is null");
            return;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            LivingLog.logWarn("pushpush", "加载头像----" + imageUrl);
            // Fresco fetches and decodes asynchronously; CallerThreadExecutor runs the subscriber
            // callbacks on whatever thread delivers the result, and posting is then handed to the
            // UI thread.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                    .setProgressiveRenderingEnabled(true).build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco
                    .getImagePipeline().fetchDecodedImage(request, context);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {

                @Override
                public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                    // The pipeline's bitmap is only guaranteed valid during this callback, so a
                    // copy is made for the UI-thread task; if copying fails the notification is
                    // posted without a picture.
                    Bitmap copy = null;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        try {
                            copy = Bitmap.createBitmap(bitmap);
                        } catch (Exception e) {
                            copy = null;
                        }
                    }
                    final Bitmap output = copy;
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object aObj) {
                            if (output != null && !output.isRecycled()) {
                                sendCustomNotification(intent, pushmsg, output);
                            } else {
                                sendCustomNotification(intent, pushmsg, null);
                            }
                        }
                    });
                }

                // On failure the notification is still posted, just without the picture.
                @Override
                public void onFailureImpl(DataSource dataSource) {
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object aObj) {
                            sendCustomNotification(intent, pushmsg, null);
                        }
                    });
                }
            }, CallerThreadExecutor.getInstance());
        } else {
            // No image URL: the notification is posted at once on the calling thread.
            sendCustomNotification(intent, pushmsg, null);
        }
    }

    /**
     * 将推送消息在状态栏显示，图片，标题，时间，内容
     */
    private void sendCustomNotification(Intent intent, BasePushMessage pushmsg, Bitmap bitmap) {

        String time = formatTime(pushmsg.mTime);
        String title = pushmsg.mTitle;

        final RemoteViews remoteViews;
        // Layout hT is picked when isXiaomiDevice matches, hS otherwise; the view ids set below
        // are used with either layout.
        if (isXiaomiDevice()) {
            remoteViews = new RemoteViews(BaseApplication.getContext().getPackageName(), R.layout.hT);
        } else {
            remoteViews = new RemoteViews(BaseApplication.getContext().getPackageName(), R.layout.hS);
        }
        if (pushmsg instanceof PushWeakUpBean) {
            PushWeakUpBean weakUpBean = (PushWeakUpBean) pushmsg;
            if (TextUtils.isEmpty(weakUpBean.headline)) {
                title = pushmsg.mTitle;
            } else {
                title = weakUpBean.headline;
            }
        } else if (pushmsg instanceof PushLiveBean) {
            PushLiveBean pushLiveBean = (PushLiveBean) pushmsg;
            if (TextUtils.isEmpty(pushLiveBean.headline)) {
                title = pushmsg.mTitle;
            } else {
                title = pushLiveBean.headline;
            }
        }
        remoteViews.setTextViewText(R.id.qE, title);
        remoteViews.setTextViewText(R.id.qA, pushmsg.mText);
        remoteViews.setTextViewText(R.id.qD, time);
        remoteViews.setImageViewResource(R.id.qC, R.drawable.vU);
        // Each isDarkTheme call builds and inflates a probe notification, so this is done three
        // times; all three texts get white on a dark theme and black otherwise.
        remoteViews.setTextColor(R.id.qE, NotificationUtil.isDarkTheme(context) ? Color.WHITE : Color.BLACK);
        remoteViews.setTextColor(R.id.qA, NotificationUtil.isDarkTheme(context) ? Color.WHITE : Color.BLACK);
        remoteViews.setTextColor(R.id.qD, NotificationUtil.isDarkTheme(context) ? Color.WHITE : Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //调整正文文字大小
            remoteViews.setTextViewTextSize(R.id.qA, TypedValue.COMPLEX_UNIT_SP, 13);
        }

        // Without a bitmap the image view is hidden with GONE rather than left empty.
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.qB, bitmap);
        } else {
            remoteViews.setInt(R.id.qB, "setVisibility", View.GONE);
        }

        NotificationChannel notificationChannel = createChannel(notificationManager, "hualianlive", "hualianlive");
        NotificationCompat.Builder notificationBuilder = createBuilder(context, notificationChannel);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setSmallIcon(R.drawable.mJ).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.vU));
        // setContent replaces the standard layout with remoteViews, so title and text appear only
        // through the views filled above.
        notificationBuilder.setContent(remoteViews);

        Notification notification = notificationBuilder.build();
        boolean apply = applyAlert(pushmsg, notification);
        if (apply) {
            markNotified(pushmsg);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, pushmsg.mnID, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        notification.contentIntent = pendingIntent;
        // Same tail as sendLivingNotification, except the launcher icon count is not refreshed.
        notificationManager.notify(pushmsg.mnID, notification);
        PushStatistic.onPushMessageEvent(pushmsg, context);
        EventAgentWrapper.onDisplayNotification(context, pushmsg.mType, pushmsg.mTraceid, pushmsg.batchid);
    }


    /**
     * 格式化推送时间
     */
    private String formatTime(long time) {
        // Shows HH:mm when the push falls on today's date in the device's default zone and
        // yyyy-MM-dd otherwise; e.g. a push at 09:30 today gives "09:30", one from yesterday gives
        // yesterday's date. time is in seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfSec = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        Date pushDate = new Date(time * 1000);

        String timeStr = sdf.format(curDate);
        String pushStr = sdf.format(pushDate);
        String withSecStr = sdfSec.format(pushDate);
        return pushStr.equals(timeStr) ? withSecStr : pushStr;
    }

    /**
     * 取消状态栏通知消息
     */
    public void clearNotification(int id) {
        notificationManager.cancel(id);
    }


    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(stopLiveAction);
        // On API 26+, NOT_EXPORTED means only broadcasts from inside this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 声音，闪灯管理
     */
    public boolean applyAlert(BasePushMessage pushmsg, Notification notification) {
        // Returns true only when the screen is on and the app is in the foreground, and then adds
        // no sound. Otherwise it returns false and adds the default sound when
        // UserUtils.isSettingSound() is on; with the screen off, types 2 and 6 also get a green
        // LED blinking 1000 ms on and 1000 ms off. Callers run markNotified only on true.
        if (pushmsg == null) {
            return false; // 没有通知
        }

        if (pushmsg.mType == 0) {
            return false; // 纯粹的系统消息，不提醒
        }

        boolean displayAlert = false;
        //判断屏幕是否点亮
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // This setting gates only DEFAULT_SOUND; the LED fields below are set regardless of it.
        boolean isOpenedLight = UserUtils.isSettingSound();
        if (!pm.isScreenOn()) {
            if (pushmsg.mType == 2 || pushmsg.mType == 6) {
                //直播和关注消息闪绿灯
                notification.ledARGB = 0xFF00FF00; // Green
                notification.ledOnMS = 1000;
                notification.ledOffMS = 1000;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                if (isOpenedLight) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                displayAlert = false;
            } else {
                if (isOpenedLight) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                displayAlert = false;
            }
        } else {//判断应用是否在前台
            boolean isHome = isAppForeground(context);
            if (isHome) {
                displayAlert = true;
            } else {
                if (isOpenedLight) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                displayAlert = false;
            }
        }
        return displayAlert;
    }


    /**
     * The context parameter is not used; the answer comes from BaseApplication's background state.
     */
    public boolean isAppForeground(Context context) {
        return !BaseApplication.getInstance().isBackground();
    }

    /**
     * Returns 1 when the app's process is at foreground importance, 2 for any other importance,
     * and -1 when no listed process has the package name.
     */
    private static int getProcessImportance(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        int result = -1;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                result = process.importance;
                if (result != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * False for null or type 0; every other type, listed or not, yields true.
     */
    private boolean isNotificationEnabled(BasePushMessage pushmsg) {
        if (pushmsg == null) {
            return false;
        }

        if (pushmsg.mType == 0) {
            return false;
        } else if (pushmsg.mType == 6) {
            return true;
        } else if (pushmsg.mType == 2) {
            return true;
        }

        int type = pushmsg.mType;
        return true;

    }


    /**
     * Returns null for a null message, type 0, a type 2 or 6 message whose mUserid is the current
     * user, and any type not listed in the switch, so callers then post nothing. Every non-null
     * intent gets FLAG_ACTIVITY_NEW_TASK, which an activity start from a non-activity context
     * requires, plus the type, trace id and batch id extras.
     */
    public static Intent buildIntent(Context context, BasePushMessage pushmsg) {
        if (pushmsg == null || pushmsg.mType == 0) {
            //系统级推送，无二次跳转，仅通知消息
            return null;
        }
        Intent intent = null;
        PushLiveBean liveBean;
        getProcessImportance(context);

        switch (pushmsg.mType) {
            // 直播类消息用ActivityJumpCenter分流
            case 2:
            case 6:
                // Cast without a type check, so messages of type 2 or 6 must arrive as
                // PushLiveBean or a ClassCastException is thrown.
                liveBean = (PushLiveBean) pushmsg;
                if (TextUtils.equals(UserUtils.getUserId(), liveBean.mUserid)) {
                    return null;
                }
                intent = new Intent(context, ActivityJumpCenter.class);
                intent.putExtra("from", "push_startlive");
                intent.putExtra("playtid", liveBean.mLiveid);
                // tjdot falls back to "push" when the bean carries none.
                if (TextUtils.isEmpty(liveBean.tjdot)) {
                    intent.putExtra("tjdot", "push");
                } else {
                    intent.putExtra("tjdot", liveBean.tjdot);
                }
                intent.putExtra("userid", liveBean.mUserid);
                intent.putExtra(LIVE_ID_EXTRA,liveBean.mTid);
                break;
            case 1:
                intent = new Intent(context, MessageSubscribleActivity.class);
                break;
            case 39:
            case 44:
                intent = new Intent(context, MessageChatActivity.class);
                intent.putExtra("param1", pushmsg.sendUserId);
                // Nickname and avatar are added only when the message is a PushMessageBean with a
                // user; param1 is set for every chat message.
                if (pushmsg instanceof PushMessageBean) {
                    PushMessageBean messageBean = (PushMessageBean) pushmsg;
                    if (messageBean.user != null) {
                        intent.putExtra("param2", messageBean.user.nickname);
                        intent.putExtra("param3", messageBean.user.avatar);
                    }
                }
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 118:
                // the notices of the official account that sent it, as MessageOfficialActivity.start hands them on
                intent = new Intent(context, MessageOfficialActivity.class);
                intent.putExtra("targetId", pushmsg.sendUserId);
                intent.putExtra("targetUserName", pushmsg.mTitle);
                break;
            case 83:
            case 85:
                // Cast without a type check, so messages of type 83 or 85 must be PushWeakUpBean.
                PushWeakUpBean weakUpBean = (PushWeakUpBean) pushmsg;
                if (weakUpBean == null) {
                    return null;
                }
                // Without a scheme a fixed deep link is opened through ACTION_VIEW; with one,
                // ActivityH5Inner builds the intent for it.
                if (TextUtils.isEmpty(weakUpBean.scheme)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    String url = "hualiantv://hualiantv.com/goto/pushmain?selectSquareTab=true";
                    intent.setData(Uri.parse(url));
                } else {
                    intent = ActivityH5Inner.createIntent(context, weakUpBean.scheme, false);
                }
                break;
            case 226:
                intent = new Intent(context, MessageSecretaryActivity.class);
                break;
            case 227:
            case 228:
            case 229:
                intent = new Intent(context, MessageSheetActivity.class);
                if (pushmsg instanceof PushSheetBean) {
                    int sheetType = 0;
                    // Maps each message type to the value passed as param1: 227 to 17, 228 to 19,
                    // 229 to 18; a type 227 to 229 message that is not a PushSheetBean opens the
                    // activity without param1.
                    switch (((PushSheetBean) pushmsg).mType) {
                        case 227:
                            sheetType = 17;
                            break;
                        case 228:
                            sheetType = 19;
                            break;
                        case 229:
                            sheetType = 18;
                            break;
                    }
                    intent.putExtra("param1", sheetType);
                }
                break;
            default:
                break;
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("notification_type", pushmsg.mType);
            intent.putExtra("notification_traceid", pushmsg.mTraceid);
            intent.putExtra("notification_batch", pushmsg.batchid);
        }

        return intent;
    }

    /**
     * Compares the top activity's class name with three fixed names, querying
     * Utils.getTopActivityName again for each comparison.
     */
    private boolean isOnLiveOrWatchPage() {
        return TextUtils.equals(Utils.getTopActivityName(context), "com.bralefen.live.LiveActivity")
                || TextUtils.equals(Utils.getTopActivityName(context), "com.prinono.zego.ZegoPlayActivity")
                || TextUtils.equals(Utils.getTopActivityName(context), "com.bralefen.detail.WatchesListActivity");
    }

    public void markNotified(BasePushMessage pushmsg) {
        if (pushmsg == null) {
            return;
        }

        if (pushmsg.mType == 0) {
            return;
        }
    }

}
