/*
 * Shows the dialogs around following a user: a notice after a successful follow, a prompt to open
 * notification settings when notifications are off, and a confirmation before unfollowing.
 * showDialogForType is the one public entry point, and it picks the dialog from the DialogType
 * value and the current notification setting. Each dialog is built on the spot from string
 * resources, so the manager keeps no per-dialog state. Only the unfollow and notification dialogs
 * do anything when the confirm button is pressed.
 */
package com.bralefen.main.exploretag.hot.active;

import android.content.Context;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;

/**
 * Process-wide holder for the follow-related dialogs. Each show call builds a new dialog and does
 * not keep it once shown.
 */
public class FollowDialogManager {
    private static FollowDialogManager instance;

    private FollowDialogManager() {

    }

    /**
     * Creates the single instance lazily on first call. The second null check inside the lock
     * stops two threads that both passed the first check from each creating an instance.
     */
    public static FollowDialogManager getInstance() {
        if (instance == null) {
            synchronized (FollowDialogManager.class) {
                if (instance == null) {
                    instance = new FollowDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any dialogType other than the two DialogType constants shows nothing. The uid is used only
     * by the unfollow path.
     */
    public void showDialogForType(final Context context, int dialogType, final String uid) {
        if (dialogType == DialogType.FOLLOW_SUCCESS) {
            // When notifications are disabled, the notification prompt replaces the success notice
            // rather than adding to it, and it still carries the follow_success title, so the user
            // sees exactly one dialog per follow.
            if (ImChatUitl.isNotificationEnabled(context)) {
                showFollowSuccessDialog(context);
            } else {
                showNotificationDialog(context);
            }
        } else if (dialogType == DialogType.CANCEL_FOLLOW) {
            showCancelFollowDialog(context, uid);
        }
    }

    private void showFollowSuccessDialog(final Context context) {
        CustomDialogConfirm followSuccessDialog = new CustomDialogConfirm(context);
        followSuccessDialog.setConfirmText(StringUtils.getString(R.string.fine, new Object[0]));
        followSuccessDialog.setTitleText(StringUtils.getString(R.string.follow_success, new Object[0]));
        followSuccessDialog.setContentText(StringUtils.getString(R.string.exploretag_follow_success_tip, new Object[0]));
        followSuccessDialog.show();
    }

    private void showCancelFollowDialog(final Context context, final String uid) {
        CustomDialogNew cancelFollowDialog = new CustomDialogNew(context);
        cancelFollowDialog.setCancelText(StringUtils.getString(R.string.exploretag_withhold, new Object[0]));
        cancelFollowDialog.setConfirmText(StringUtils.getString(R.string.cancel_follow, new Object[0]));
        cancelFollowDialog.setTitleText(StringUtils.getString(R.string.exploretag_confirm_cancel_follow, new Object[0]));
        cancelFollowDialog.setContentText(StringUtils.getString(R.string.exploretag_cancel_follow_tip, new Object[0]));
        cancelFollowDialog.show();
        // The listener is set after show(). Only the confirm button acts, calling
        // UserNetHelper.cancelFollow with the uid captured here. Cancel and Trigger are empty, so
        // dismissing keeps the follow.
        cancelFollowDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object o) {

            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                UserNetHelper.cancelFollow(uid);
            }
        });
    }

    private void showNotificationDialog(final Context context) {
        CustomDialogNew notificationDialog = new CustomDialogNew(context);
        notificationDialog.setCancelText(StringUtils.getString(R.string.ignore, new Object[0]));
        notificationDialog.setConfirmText(StringUtils.getString(R.string.cover_permission_open, new Object[0]));
        notificationDialog.setTitleText(StringUtils.getString(R.string.follow_success, new Object[0]));
        notificationDialog.setContentText(StringUtils.getString(R.string.exploretag_not_allow_notification_limit_tip, new Object[0]));

        notificationDialog.show();
        notificationDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object o) {
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                // Confirming opens the system notification settings using the same context the
                // dialog was shown with.
                ImChatUitl.openNotificationSettings(context);
            }
        });
    }

    /**
     * Plain int codes passed to showDialogForType.
     */
    public interface DialogType {
        int FOLLOW_SUCCESS = 1;
        int CANCEL_FOLLOW = 2;
    }
}
