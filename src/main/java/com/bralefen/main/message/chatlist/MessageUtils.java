/*
 * Static helpers that change read state or delete message data, then announce the change on the
 * event bus. All of them except postDraftEvent run their store call and event post on a background
 * thread from a new cached pool, so callers return at once and the posts happen off the main
 * thread. The read-marking and unread-clearing helpers return early unless a user is logged in.
 * clearOldVersionOfficeChat and the helpers after it skip that check.
 */
package com.bralefen.main.message.chatlist;

import android.os.AsyncTask;

import com.bralefen.imchat.api.ImApi;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.PushMsgTogether;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.concurrent.Executors;

public class MessageUtils {

    /**
     * Posts on the caller's thread, unlike the other helpers.
     */
    public static void postDraftEvent() {
        EventBusManager.getInstance().getBus().post(new DraftBean());
    }

    public static void markMessagesRead(final String uid) {
        if (!UserUtils.isLogin()) {
            return;
        }
        // Each call creates its own cached pool rather than using AsyncTask's shared serial
        // executor. Several calls can therefore run at the same time, and their events may arrive
        // in any order.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LivingLog.e("readmsg","setReadMsg="+uid);
                ImApi.getInstance().setMsgRead(uid);
                // Posted only after setMsgRead returns, and with false, unlike markAllRead, which
                // posts true.
                EventBusManager.getInstance().getBus().post(new MessageUnReadNumBean(false));
                return null;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public static void clearUnreadChats() {
        if (!UserUtils.isLogin()) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImApi.getInstance().clearAllUnread();
                EventBusManager.getInstance().getBus().post(new MessageUnReadNumBean(false));
                return null;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Marks push messages read, then posts both the number event and the dot event with true.
     */
    public static void markAllRead() {
        if (!UserUtils.isLogin()) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //关注消息已读
                PushDataManager.getInstance().markAllMessagesRead();
                //告诉上层显示清除状态
                EventBusManager.getInstance().getBus().post(new MessageUnReadNumBean(true));
                EventBusManager.getInstance().getBus().post(new MessageUnReadDotBean(true));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // clearAll runs in onPostExecute on the main thread, and only after both events
                // have been posted.
                PushMsgTogether.getInstance().clearAll();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());

    }

    /**
     * Same steps as markAllRead, with a log line before the task and another inside it.
     */
    public static void markAllLiveMessagesRead() {
        if (!UserUtils.isLogin()) {
            return;
        }
        LivingLog.log("chatzs","直播间看播所有消息已读--0000000000000000000");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //关注消息已读
                PushDataManager.getInstance().markAllMessagesRead();
                //告诉上层显示清除状态
                EventBusManager.getInstance().getBus().post(new MessageUnReadNumBean(true));
                EventBusManager.getInstance().getBus().post(new MessageUnReadDotBean(true));
                LivingLog.log("chatzs","直播间看播所有消息已读--eeeeeeeeeeeeeeee");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                PushMsgTogether.getInstance().clearAll();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());

    }

    public static void clearUnreadDots() {
        if (!UserUtils.isLogin()) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Marks only official push messages read, then posts a dot event with false.
                PushDataManager.getInstance().markOfficialRead();
                EventBusManager.getInstance().getBus().post(new MessageUnReadDotBean(false));
                return null;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public static void clearDotNews() {
        if (!UserUtils.isLogin()) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Uses markAllTypesRead and posts only the dot event, with no number event.
                PushDataManager.getInstance().markAllTypesRead();
                EventBusManager.getInstance().getBus().post(new MessageUnReadDotBean(false));
                return null;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public static void clearOldVersionOfficeChat() {
        // Runs once: the preference is set before the background delete starts, so a failed or
        // interrupted delete is not run again on later calls.
        if (PreferenceManagerLite.getBoolean("clear_old_version_office_chat", false)) return;
        PreferenceManagerLite.setBoolean("clear_old_version_office_chat", true);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                PushDataManager.getInstance().deleteUpgradeNotice();
                return null;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Has no login check, and the number event follows the delete.
     */
    public static void deleteChat(final String uid) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImApi.getInstance().deleteChat(uid);
                EventBusManager.getInstance().getBus().post(new MessageUnReadNumBean(false));
                return null;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public static void clearOfficeMessages() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImApi.getInstance().clearOfficeMessages();
                EventBusManager.getInstance().getBus().post(new MessageUnReadDotBean(false));
                return null;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public static void clearServiceMessages() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImApi.getInstance().clearServiceMessages();
                EventBusManager.getInstance().getBus().post(new MessageUnReadDotBean(false));
                return null;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Unlike the office and service clears, this posts the number event instead of the dot event.
     */
    public static void clearSecretaryMessages() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImApi.getInstance().clearSecretaryMessages();
                EventBusManager.getInstance().getBus().post(new MessageUnReadNumBean(false));
                return null;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
