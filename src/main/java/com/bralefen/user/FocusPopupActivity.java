/*
 * Shows a two-button dialog, inside an activity that exists only to host it, inviting the user to
 * open StartLiveNotificationActivity. start launches it unless that target activity already tops
 * the foreground task, and each delivered intent rebuilds the dialog from its msg and msgTitle
 * extras. Dismissing the dialog in any way finishes the activity, and the confirm button opens the
 * target before dismissing.
 */
package com.bralefen.user;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.me.StartLiveNotificationActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;

import java.util.List;

public class FocusPopupActivity extends BaseActivity {
    private final static String TAG = "FocusPopupActivity";
    private String message;
    private String messageTitle;
    CustomDialogNew dialog;

    /**
     * Returns without doing anything when the target screen is already on top, so no invitation is
     * shown over it.
     */
    public static void start(Context c, String msg, String msgTitle) {
        if (FocusPopupActivity.isLiveNotificationOnTop()) {
            return;
        }
        Intent i = new Intent(c, FocusPopupActivity.class);
        // NEW_TASK lets callers pass a non-Activity context such as the application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("msg", msg);
        i.putExtra("msgTitle", msgTitle);
        c.startActivity(i);
    }

    /**
     * Asks for at most one running task, the foreground one, and returns null when the list is
     * null or empty.
     */
    public static ActivityManager.RunningTaskInfo getTopTask() {
        ActivityManager am = (ActivityManager) BaseApplication.getContext()
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            return tasks.get(0);
        }
        return null;
    }

    /**
     * Compares the top activity's class name with the canonical name of
     * StartLiveNotificationActivity; a null task counts as not on top.
     */
    public static boolean isLiveNotificationTop(ActivityManager.RunningTaskInfo top) {
        if (top == null) {
            return false;
        }

        String nr = StartLiveNotificationActivity.class.getCanonicalName();
        if (top.topActivity.getClassName().equals(nr)) {
            return true;
        }

        return false;
    }

    private static boolean isLiveNotificationOnTop() {
        ActivityManager.RunningTaskInfo top = FocusPopupActivity.getTopTask();
        if (isLiveNotificationTop(top)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        showFromIntent(i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showFromIntent(intent);
    }

    /**
     * Called from both onCreate and onNewIntent, so each new intent replaces the dialog field with
     * a freshly built dialog; a null intent shows nothing.
     */
    private void showFromIntent(Intent i) {
        if (i != null) {
            try {
                message = i.getStringExtra("msg");
                messageTitle = i.getStringExtra("msgTitle");

                dialog = new CustomDialogNew(this);
                dialog.setTitleText(messageTitle);
                dialog.setContentText(message);
                dialog.setCancelButtonVisible(true);
                dialog.setConfirmText(StringUtils.getString(R.string.user_goto_setting));
                dialog.setCancelText(StringUtils.getString(R.string.user_later_setting));

                dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onClickCancel() {
                        EventAgentWrapper.onEvent(FocusPopupActivity.this, "notice_later");
                    }

                    @Override
                    public void onCLickOk() {
                        EventAgentWrapper.onEvent(FocusPopupActivity.this, "notice_goset");
                        startActivity(new Intent(FocusPopupActivity.this, StartLiveNotificationActivity.class));
                        dialog.dismiss();
                    }

                    @Override
                    public void Trigger(Object obj) {

                    }
                });

                dialog.show();
                // Set right after show(); any dismissal, whether from a button or otherwise, ends
                // the activity so it does not remain open without its dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FocusPopupActivity.this.finish();
                    }
                });
            } catch (Exception e) {

            }

        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window it is attached to is destroyed.
        dialog.dismiss();
        super.onDestroy();
    }

}
