/*
 * Owns at most one LotterySettingDialog for an activity and forwards calls to it, returning false
 * from the queries while none exists. The dialog is built on the first openDialog with that call's
 * liveId; later calls reuse it. After releaseActivity, openDialog does nothing.
 */
package com.bralefen.focuslottery;

import android.support.v4.app.FragmentActivity;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

public class LotterySettingManager {

    /**
     * Resolved once, when the class is loaded.
     */
    public static final String CANT_PK_TIP = StringUtils.getString(R.string.lottery_cant_pk, new Object[0]);

    private LotterySettingDialog dialog;

    private FragmentActivity activity;

    public LotterySettingManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 弹出发起抽奖设置对话框
     */
    public void openDialog(String liveId) {

        if (isActivityUnavailable()) {
            //activity已经释放或退出,禁止使用manager
            return;
        }
        if (dialog == null) {
            dialog = new LotterySettingDialog(activity, liveId);
        }
        // Acts as a toggle: a showing dialog is hidden, otherwise openSetting reloads or shows it
        // again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.openSetting();
        }
    }

    public void markDialogReady() {
        if (dialog != null) {
            dialog.markReady();
        }
    }

    public void showIfAllowed(String title) {
        // Shows the dialog as it is, without the reload that openSetting does.
        if (dialog != null && dialog.canShow(title)) {
            dialog.show();
        }
    }

    public void markLaunched() {
        if (dialog != null) {
            dialog.markLaunched();
        }
    }

    public boolean isLaunched() {
        if (dialog != null) {
            return dialog.isLaunched();
        }
        return false;
    }

    public boolean isSetupDone() {
        if (dialog != null) {
            return dialog.isSetupDone();
        }
        return false;
    }

    public void closeDialog() {
        // Only when showing; closeAll dismisses it again, closes the child dialogs and posts the
        // close event.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.closeAll();   //退出全部弹窗
        }
    }

    private boolean isActivityUnavailable() {
        return activity == null || activity.isFinishing();
    }

    public void releaseActivity() {
        activity = null;
    }
}
