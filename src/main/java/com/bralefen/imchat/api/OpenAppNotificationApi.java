/*
 * Asks the user, through a dialog, to turn on the app's notifications when they are off.
 * notifyIfNeeded reads a prompt count and a last-prompt time from PreferenceManagerIM, stores the
 * updated values and calls showDialog. dialogShowing becomes true once the dialog is shown. It
 * goes back to false on the dialog's OK button or at the start of the next notifyIfNeeded call.
 * The instance is a lazily created singleton.
 */
package com.bralefen.imchat.api;

import android.app.Activity;
import android.content.Context;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.live.OpenAppNoticeDialog;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.PreferenceManagerIM;

public class OpenAppNotificationApi {
    private static OpenAppNotificationApi instance;
    private DbManager dbManager;
    public boolean dialogShowing;
    public byte[] lock;

    private OpenAppNotificationApi() {
        this.lock = new byte[0];
        this.dialogShowing = false;
        this.dbManager = DbManager.getInstance();
        this.dbManager.createTable(OpenAppNotificationApi.class);
    }

    /**
     * The check runs under the class lock, so threads racing on the first call still end up
     * sharing one instance.
     */
    public static OpenAppNotificationApi getInstance() {
        synchronized (OpenAppNotificationApi.class) {
            if (instance == null) {
                instance = new OpenAppNotificationApi();
            }
        }
        return instance;
    }

    public boolean isOpenAppAllowed() {
        return ImChatUitl.isNotificationEnabled(AppEnvLite.getAppContext());
    }

    // Shows the dialog at most 3 times, no more than once a day
    public void notifyIfNeeded(final Context context) {
        this.dialogShowing = false;
        boolean isopenAppAllow = isOpenAppAllowed();
        int notifycation_app_num = PreferenceManagerIM.getIntValue("notifycation_app", 0);
        long notifycation_app_time = PreferenceManagerIM.getLongValue("notifycation_app_time", 0);
        long currenttime = System.currentTimeMillis();
        // All three must hold: notifications off, fewer than 3 earlier prompts, and more than
        // 86400000 ms since the last one. A last prompt at time t refuses a call at exactly t +
        // 86400000 and allows one a millisecond later.
        if (!isopenAppAllow && notifycation_app_num < 3 && currenttime - notifycation_app_time > 86400000L) {
            // The time and count are saved before showDialog runs, so they still advance when a
            // non-Activity context means no dialog appears.
            PreferenceManagerIM.setLongValue("notifycation_app_time", currenttime);
            notifycation_app_num++;
            PreferenceManagerIM.setIntValue("notifycation_app", notifycation_app_num);
            showDialog(context);
        }
    }

    private void showDialog(final Context context) {
        // A dialog needs an Activity context, so any other context, or null, shows nothing and
        // leaves dialogShowing false.
        if (context != null && (context instanceof Activity)) {
            OpenAppNoticeDialog dialog = new OpenAppNoticeDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void Trigger(Object from) {
                }

                @Override
                public void onCLickOk() {
                    // OK opens the notification settings and clears dialogShowing. Cancel and
                    // Trigger leave the flag as it is.
                    ImChatUitl.openNotificationSettings(context);
                    OpenAppNotificationApi.this.dialogShowing = false;
                }

                @Override
                public void onClickCancel() {
                }
            });
            dialog.show();
            this.dialogShowing = true;
        }
    }
}
