/*
 * Receives push SDK callbacks, binds the logged-in user id as the push alias, and turns
 * pass-through messages into local notifications. Alias binding lives in static fields: bindAlias
 * records the requested alias, and onSetAlias marks it bound only when the SDK confirms the same
 * value, while any failure or a logout resets both. Incoming message content is queued in a static
 * cache; showNoticeFromCacheList parses each entry, posts a notification on the main thread, and
 * keeps only entries whose send_id fails the group check. A static foreground flag, set through
 * start intents, suppresses notices and cancels shown ones.
 */
package com.qihoo.qchatkit.push_360;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.push.ALog;

import java.util.LinkedList;

import org.json.JSONObject;

public class QPushHandlerService extends PushIntentService {

    /**
     * Extra key for the foreground flag, read by handleIntentTypeForemark as 1 or 0.
     */
    public static final String ForeTag = "wjw_QChatKIT";

    public static final String IntentType = "IntentType_097";

    public static final String NotifyId = "NotifyId_097";

    public static final int IntentType_ForeMark = 1;

    public static final int IntentType_CancelMark = 2;

    public static final int IntentType_ShowNoticeMark = 3;

    /**
     * Static, so it is shared by every service instance; while true, pass-through messages are
     * dropped before caching and show-notice intents do nothing.
     */
    private static boolean ForeMark = false;

    private static final String TAG = "push360";

    private static final int CONNECT_STATUS_DEFAULT = 0;

    private static final int CONNECT_STATUS_CONNECTED = 1;

    private static final int CONNECT_STATUS_DISCONNECTED = 2;

    private static int mConnectStatus;

    /**
     * mBindingAlias is the alias last requested from the SDK; mBoundAlias is set to it once
     * onSetAlias confirms, letting bindAlias skip a repeat request.
     */
    private static String mBindingAlias;
    private static String mBoundAlias;

    /**
     * Raw content of qihoo-source messages waiting to be shown; every access synchronizes on the
     * list itself.
     */
    private static final LinkedList<String> mPushMsgCacheList = new LinkedList<>();

    /**
     * Maps notification id to how many messages were shown under it, so repeats for one send_id
     * reuse one notification with a count; values are Integer.
     */
    private static final SparseArray MsgidNumMap = new SparseArray();

    private Handler mMainThreadHandler;

    private final int SHOW_NOTICE_RESULT_CODE_OK = 1;
    private final int SHOW_NOTICE_RESULT_CODE_EXCEPTION = -1;
    private final int SHOW_NOTICE_RESULT_CODE_INVALID_INPUT = -2;
    /**
     * Only NOT_IN_GROUP keeps a message in the cache; every other result drops it after one
     * attempt.
     */
    private final int SHOW_NOTICE_RESULT_CODE_NOT_IN_GROUP = -3;

    /**
     * Static synchronized, sharing the class lock with bindAlias so the two cannot interleave; the
     * alias fields are reset even for a null context, so the next bindAlias asks the SDK again.
     */
    public static synchronized void logout(final Context context) {
        Logger.i(TAG, "QPushHandlerService logout , mBindingAlias:" + mBindingAlias + ", mBoundAlias:" + mBoundAlias);
        if (null != context) {
            PushClientAgent.getInstance().unsetAlias(context);
        }
        initAliasStatus();
    }

    private static void initAliasStatus() {
        mBindingAlias = null;
        mBoundAlias = null;
    }

    /**
     * Runs on every connect and every start intent. It returns early with no logged-in user, or
     * when the id already matches mBoundAlias: user 42 bound as "42" sends nothing. A new request
     * overwrites mBindingAlias, so only the latest request can be confirmed.
     */
    private static synchronized void bindAlias() {

        final Context context = QChatKitAgent.getAppContext();
        final long userId = QChatKitAgent.getUserId();
        if (null == context || userId <= 0) {
            Logger.i(TAG, "QPushHandlerService bindAlias context is null or userId is invalid");
            return;
        }
        String userIdTriggerPushTag = String.valueOf(userId);
        if (userIdTriggerPushTag.equals(mBoundAlias)) {
            Logger.i(TAG, "QPushHandlerService bindAlias , had bound alias:" + userId);
            return;
        }
        mBindingAlias = userIdTriggerPushTag;
        Logger.i(TAG, "QPushHandlerService bindAlias to bind userId:" + userId);
        try {
            // The result arrives later through onSetAlias; if this throws, mBindingAlias stays set
            // but nothing will confirm it.
            PushClientAgent.getInstance().setAlias(context, mBindingAlias);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onConnected() {
        mConnectStatus = CONNECT_STATUS_CONNECTED;
        Logger.i(TAG, "QPushHandlerService pushListener onConnected, mConnectStatus:" + mConnectStatus);
        bindAlias();
    }

    @Override
    public void onDisconnected() {
        mConnectStatus = CONNECT_STATUS_DISCONNECTED;
        Logger.i(TAG, "QPushHandlerService pushListener onDisconnected, mConnectStatus:" + mConnectStatus);
    }

    @Override
    public void onSetAlias(PushMessageModel pushMessageModel) {
        Logger.i(TAG, "QPushHandlerServic onSetAlias");

        // Every rejecting branch below resets both fields, so a previously bound alias is
        // forgotten too and the next bindAlias retries.
        if (null == pushMessageModel) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias message is null");
            initAliasStatus();
            return;
        }

        Logger.i(TAG, "QPushHandlerServic onSetAlias message, setAlsR:" + pushMessageModel.aliasSuccess + ", alsV:" + pushMessageModel.alias + ", cAls:" + mBindingAlias);

        if (!pushMessageModel.aliasSuccess) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias failed");
            initAliasStatus();
            return;
        }

        if (TextUtils.isEmpty(pushMessageModel.alias)) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias alias is empty, maybe unset");
            initAliasStatus();
            return;
        }

        if (mBindingAlias == null) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias mBindingAlias is null");
            initAliasStatus();
            return;
        }

        // A confirmation for an older request, such as "41" arriving after "42" was requested, is
        // rejected instead of marking the wrong user bound.
        if (!mBindingAlias.equals(pushMessageModel.alias)) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias alias not same:" + mBindingAlias + "," + pushMessageModel.alias);
            initAliasStatus();
            return;
        }

        mBoundAlias = mBindingAlias;
    }

    @Override
    public void onReceivePassThroughMessage(PushMessageModel pushMessageModel) {

        if (null == pushMessageModel) {
            Logger.i(TAG, "QPushHandlerServic onReceivePassThroughMessage message is null");
            return;
        }
        Logger.i(TAG, "QPushHandlerServic onReceivePassThroughMessage : " + pushMessageModel.content);

        // In the foreground the message is never cached, so it is not shown later either.
        if (ForeMark) {
            return;
        }

        // 若当前未登录，使用持久化的用户id重新登录
        String userId = AppCommonHelper.getAppLogonUserId();
        if (!TextUtils.isEmpty(userId)) {
            long userIdLong = QChatKitAgent.getUserId();
            if (userIdLong <= 0) {
                QChatKitAgent.login(userId);

            }
        }

        // 只存放奇虎发的消息
        String msgSourse = pushMessageModel.messageSource;
        // Messages from other sources are not cached, but the flush below still runs, so earlier
        // cached entries can be shown.
        if ("qihoo".equals(msgSourse)) {
            if (mPushMsgCacheList != null) {
                synchronized (mPushMsgCacheList) {
                    mPushMsgCacheList.add(pushMessageModel.content);
                }
            }
        }

        showNoticeFromCacheList();

    }

    /**
     * Does nothing until the agent reports its cache loaded; entries then wait for a later call,
     * such as the next message or a show-notice intent.
     */
    private void showNoticeFromCacheList() {
        if (!QChatKitAgent.isLoadCachCompleted()) {
            Logger.i(TAG, "showNoticeFromCacheList cache load not completed");
            return;
        }

        if (mPushMsgCacheList == null) {
            return;
        }
        synchronized (mPushMsgCacheList) {
            LinkedList<String> mPushMsgCacheListTmpForInGroupCache = null;
            // Every entry is tried; only NOT_IN_GROUP results are collected and restored after the
            // clear, so they retry on the next flush while all others are dropped.
            for (String msgPush : mPushMsgCacheList) {
                if (SHOW_NOTICE_RESULT_CODE_NOT_IN_GROUP == showNotice(msgPush)) {
                    if (mPushMsgCacheListTmpForInGroupCache == null) {
                        mPushMsgCacheListTmpForInGroupCache = new LinkedList<>();
                    }
                    mPushMsgCacheListTmpForInGroupCache.add(msgPush);
                }
            }
            mPushMsgCacheList.clear();
            if (null != mPushMsgCacheListTmpForInGroupCache) {
                mPushMsgCacheList.addAll(mPushMsgCacheListTmpForInGroupCache);
            }
        }
    }

    @Deprecated
    @Override
    public void onNotificationMessageArrived(PushMessageModel pushMessageModel) {
    }

    @Override
    public void onNotificationMessageClicked(PushMessageModel pushMessageModel) {
    }

    @Override
    public void onToken(PushMessageModel pushMessageModel) {
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);

        ALog.d(TAG, "--QPushHandlerService--onStart--startId-->" + startId);

        // Runs before the null-intent check, so even a bare restart retries alias binding.
        bindAlias();

        if (intent == null) {
            return;
        }

        // A missing or unknown type yields -1 or a value matching no branch, and nothing else
        // happens.
        int type = intent.getIntExtra(IntentType, -1);
        ALog.d(TAG, "--QPushHandlerService--onStart--type-->" + type);

        if (type == IntentType_ForeMark) {
            handleIntentTypeForemark(intent);
        } else if (type == IntentType_CancelMark) {
            handleIntentTypeCancelMark(intent);
        } else if (type == IntentType_ShowNoticeMark) {
            handleIntentTypeShowNoticeMark(intent);
        }
    }

    private void handleIntentTypeForemark(Intent intent) {
        int ForeMark_Int = intent.getIntExtra(ForeTag, -1);
        ALog.d(TAG, "--QPushHandlerService--IntentType_ForeMark--mark-->" + ForeMark_Int);
        // Only 0 and 1 change the flag; switching to foreground also empties the cache and cancels
        // every tracked notification.
        if (ForeMark_Int == 0) {
            ForeMark = false;
        } else if (ForeMark_Int == 1) {
            ForeMark = true;
            clearNotify();
        }
    }

    private void handleIntentTypeCancelMark(Intent intent) {
        int notificationId = intent.getIntExtra(NotifyId, -1);
        ALog.d(TAG, "--QPushHandlerService--IntentType_CancelMark--notificationId-->" + notificationId);
        // The count entry is removed only if the cancel succeeded; a missing extra gives -1, which
        // clearNotification rejects.
        if (clearNotification(notificationId)) {
            if (MsgidNumMap != null) {
                MsgidNumMap.remove(notificationId);
            }
        }
    }

    private void handleIntentTypeShowNoticeMark(Intent intent) {
        if (ForeMark) {
            return;
        }
        showNoticeFromCacheList();
    }

    private void clearNotify() {

        ALog.d(TAG, "--QPushHandlerService--clearNotify-->");

        if (mPushMsgCacheList != null) {
            synchronized (mPushMsgCacheList) {
                mPushMsgCacheList.clear();
            }
        }
        if (MsgidNumMap == null || MsgidNumMap.size() == 0) {
            return;
        }
        int size = MsgidNumMap.size();
        // Only ids recorded in MsgidNumMap are cancelled; the map is emptied afterwards so counts
        // restart from 1.
        for (int i = 0; i < size; i++) {
            int MsgId = MsgidNumMap.keyAt(i);
            clearNotification(MsgId);
        }
        MsgidNumMap.clear();
    }

    private boolean clearNotification(int notificationId) {
        // Negative ids are rejected without touching the NotificationManager.
        if (notificationId < 0) {
            return false;
        }
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            return true;
        } catch (Throwable e) {
            ALog.d(TAG, "--QPushHandlerService--clearNotification--Throwable-->" + e);
        }

        return false;
    }

    private boolean checkIsInGroup(final long msgId) {
        return QChatKitAgent.isInGroup(msgId);
    }

    private int showNotice(String msg) {

        if (TextUtils.isEmpty(msg)) {
            return SHOW_NOTICE_RESULT_CODE_INVALID_INPUT;
        }

        try {
            JSONObject jo = new JSONObject(msg);
            // Expects {"transmission":{"content":"..."}} where the inner content is itself a JSON
            // string, parsed a second time below; a missing key throws and the method returns
            // EXCEPTION.
            String transmission_str = jo.getJSONObject("transmission").getString("content");
            JSONObject transmission = new JSONObject(transmission_str);
            if (transmission == null) {
                return SHOW_NOTICE_RESULT_CODE_INVALID_INPUT;
            }

            String msgidStr = transmission.optString("send_id");
            String msg_title = transmission.optString("msg_title");
            String msg_content = transmission.optString("msg_content");
            String Activity_jump_code = transmission.optString("activity_jump_code");

            //跟qchat保持通知的唯一性
            int msgidInt = CommonUtils.str2int(msgidStr);

            // The group check runs before the fallback below, so it sees the parsed id even when
            // that is zero or negative.
            if (!checkIsInGroup(msgidInt)) {
                Logger.i(TAG, "showNotice not in group :" + msgidInt);
                return SHOW_NOTICE_RESULT_CODE_NOT_IN_GROUP;
            }

            if (msgidInt <= 0) {
                // Non-positive ids get a random id in 0..99999, so such messages rarely share a
                // notification; 0 is possible and showNoticeLast then skips it.
                msgidInt = (int) (Math.random() * 100000);
            }

            // First message for an id stores 1, the second stores 2, so the second notification
            // for one send_id shows the prefix "[2条]".
            Integer MsgId_Num = (Integer) MsgidNumMap.get(msgidInt);
            if (MsgId_Num == null) {
                MsgId_Num = 1;
            } else {
                MsgId_Num += 1;
            }
            MsgidNumMap.put(msgidInt, MsgId_Num);

            int id = msgidInt;

            showNoticeDo(id, MsgId_Num, msgidStr, msg_title, msg_content, Activity_jump_code);

            return SHOW_NOTICE_RESULT_CODE_OK;

        } catch (Throwable e) {
        }

        return SHOW_NOTICE_RESULT_CODE_EXCEPTION;
    }

    private void showNoticeDo(final int id, final int MsgId_Num, final String msg_id,
                              final String msg_title, final String msg_content, final String Activity_jump_code) {
        // Created once per service instance on the main looper, so notifications are posted on the
        // UI thread whatever thread delivered the message.
        if (mMainThreadHandler == null) {
            mMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        mMainThreadHandler.post(new Runnable() {
            public void run() {
                showNoticeLast(id, MsgId_Num, msg_id, msg_title, msg_content, Activity_jump_code);
            }
        });
    }

    private void showNoticeLast(final int id, int MsgId_Num, final String msg_id,
                                final String msg_title, final String msg_content, final String Activity_jump_code) {
        // A non-positive id or an empty title or content skips the notice silently, although the
        // count was already increased.
        if (id <= 0 || TextUtils.isEmpty(msg_title) || TextUtils.isEmpty(msg_content)) {
            return;
        }
        String tip = msg_content;
        if (MsgId_Num > 1) {
            tip = "[" + MsgId_Num + "条]" + tip;
        }

        AppCommonHelper.showNotification(id, msg_title, tip);

    }

}
