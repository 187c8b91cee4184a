/*
 * Decides whether to show a first-charge tip dialog, and shows it. checkFirstCharge hands off to
 * showTipDialog, which first runs three local checks stored in preferences: already charged,
 * already shown today, and shown too often. Only then does it ask the server, and only a valid
 * response reaches buildTipDialog. buildTipDialog shows the dialog, then saves the time and raises
 * the count. All of this state lives in PreferenceManager under keys that begin with the current
 * uid, so each user has separate values, and clearFirstChargeState removes all three keys.
 */
package com.bralefen.firstcharge;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.firstcharge.bean.FirstChargeBean;
import com.bralefen.firstcharge.view.FirstChargeTipView;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;

public class FirstChargeManager {

    public static final String LOG_TAG = "FirstChargeManager";

    public static final boolean ENABLED = true;

    public static final String CHARGE_BEFORE_EVENT = "charge_before";
    public static final String CHARGE_SUCCESS_EVENT = "charge_success";
    public static final String PROFILE = "profile";
    private static final String APP_PLAZA = "app_plaza";

    private FirstChargeManager() {
    }

    /**
     * Returns a new object on each call. The class has no instance fields, so every instance
     * behaves the same.
     */
    public static FirstChargeManager getInstance() {
        return new FirstChargeManager();
    }

    /**
     * The gate is canTipDialog, which only reads ENABLED; while ENABLED is true this goes straight
     * on to showTipDialog.
     */
    public void checkFirstCharge(final Activity activity) {
        boolean canTip = canTipDialog();
        LivingLog.e(LOG_TAG, "checkFirstCharge:canTipDialog:" + canTip);
        if (!canTip) {
            return;
        }
        showTipDialog(activity);
    }

    public static boolean hasFirstCharged() {
        return PreferenceManager.getBooleanValue(getHasFirstChargedKey(), false);
    }

    /**
     * Every link from the response down to gift_list must be present, the offer must be in time,
     * and the user must not have charged already. For example, a summary with is_in_time true and
     * first_charged false but an empty gift_list gives false, so no dialog is built.
     */
    public static boolean isFirstChargeValid(FirstChargeBean response) {
        LivingLog.logArgs(LOG_TAG, "isFirstChargeValid:response:", response);
        return response != null && response.summary != null && response.summary.is_in_time && !response.summary.first_charged && response.summary.pack_list != null && !Utils.isEmpty(response.summary.pack_list.gift_list);
    }

    /**
     * The local checks run before the request, so nothing is sent when the dialog would be refused
     * anyway. The date and the count change only in buildTipDialog, so a failed or invalid
     * response uses up neither the daily slot nor a total slot.
     */
    public void showTipDialog(Activity activity) {
        boolean hasFirstCharged = hasFirstCharged();
        LivingLog.e(LOG_TAG, "showTipDialog:hasFirstCharged:" + hasFirstCharged);
        if (hasFirstCharged) {
            return;
        }

        boolean hasTipedToday = hasTipedToday();
        LivingLog.e(LOG_TAG, "showTipDialog:hasTipedToday:" + hasTipedToday);
        if (hasTipedToday) {
            return;
        }

        boolean tipForbidden = isTipForbidden();
        LivingLog.e(LOG_TAG, "showTipDialog:isTipForbidden:" + tipForbidden);
        if (tipForbidden) {
            return;
        }

        // Only onResponse acts on the result; the async and failure callbacks just log it.
        ModelRequestListener listener = new ModelRequestListener<FirstChargeBean>() {
            @Override
            public void onAsyncResponse(FirstChargeBean response) {
                LivingLog.logArgs(LOG_TAG, "showTipDialog:onAsyncResponse:response:", response);
            }

            @Override
            public void onResponse(FirstChargeBean response) {
                if (!isFirstChargeValid(response)) {
                    return;
                }
                buildTipDialog(activity, response);
            }


            @Override
            public void onFailure(HttpError error, int errno, String msg, FirstChargeBean response) {
                LivingLog.logArgs(LOG_TAG, "showTipDialog:onFailure:errno:", errno, "msg:", msg, "response:", response);
            }
        };
        requestFirstCharge(APP_PLAZA, listener);
    }

    /**
     * The response arrives some time after the request, so the activity may be gone or finishing
     * by then; in that case no dialog is shown.
     */
    private void buildTipDialog(Activity activity, FirstChargeBean response) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        HJDialogBuilder dialogBuilder = HJDialogBuilder.create(activity);
        // WRAP_CONTENT for width and height, so the dialog takes the size of the tip view.
        dialogBuilder.setStyle(R.style.cW).setGravity(Gravity.CENTER).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        final FirstChargeTipView tipView = new FirstChargeTipView(activity);
        tipView.setData(response.summary);
        final CustomBaseDialog dialog = dialogBuilder.build();
        dialog.setContentView(tipView.getView());
        // Closing the tip view dismisses the dialog that holds it.
        tipView.setCallback(new BaseViewController.ViewControllerCallback() {
            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
        dialog.show();
        EventAgentWrapper.onEvent(activity,"first_charge_dialog_show");
        // These run after show(), so the daily and total limits count only dialogs that were
        // actually displayed.
        saveLastTipTime();
        incrementTipTime();
    }

    /**
     * Queues a GET with from and package_config=Y and returns at once; the result comes back later
     * through listener.
     */
    public void requestFirstCharge(String from, ModelRequestListener listener) {

        ModelRequest request = new ModelRequest(HttpConstant.FirstCharge.firstChargeUrl, listener);
        request.addGetParameter("from", from);
        request.addGetParameter("package_config", "Y");
        HttpClient.enqueue(request);
    }

    /**
     * Works like requestFirstCharge but hits the second URL and sends no query parameters.
     */
    public void requestFirstChargeInfo(ModelRequestListener listener) {
        ModelRequest request = new ModelRequest(HttpConstant.FirstCharge.firstChargeV2Url, listener);
        HttpClient.enqueue(request);
    }


    private static boolean hasTipedToday() {
        long lastTipTime = getLastTipTime();
        // A value of 0 or less means the tip was never shown, because getLastTipTime defaults to
        // 0L. Any other value is the saved millisecond time, which is passed to TimeUtils.isToday.
        if (lastTipTime <= 0) {
            return false;
        }

        boolean hasTiped = TimeUtils.isToday(lastTipTime);
        LivingLog.logArgs(LOG_TAG, "hasTipedToday:lastTipTime:", lastTipTime, "hasTiped:", hasTiped);
        return hasTiped;
    }

    private static void saveLastTipTime() {
        PreferenceManager.setLongValue(getLastTipDateKey(), System.currentTimeMillis());
    }

    private static long getLastTipTime() {
        return PreferenceManager.getLongValue(getLastTipDateKey(), 0L);
    }

    /**
     * The key is the uid with a suffix, so a different logged-in user reads a different date.
     */
    private static String getLastTipDateKey() {
        return UserUtils.getUid() + "last_tip_date";
    }

    // the tip is shown at most five times
    private boolean isTipForbidden() {
        int tipTime = getTipTime();
        LivingLog.logArgs(LOG_TAG, "isTipForbidden:tipTime:", tipTime);
        return tipTime >= 5;
    }

    /**
     * Reads the count, adds one and writes it back. With a stored 4 the dialog still shows and the
     * count becomes 5; from the next call on, isTipForbidden returns true.
     */
    private static void incrementTipTime() {
        int tipTime = getTipTime();
        tipTime++;
        PreferenceManager.setIntValue(getTipTimeKey(), tipTime);
    }

    private static int getTipTime() {
        return PreferenceManager.getIntValue(getTipTimeKey(), 0);
    }

    private static String getTipTimeKey() {
        return UserUtils.getUid() + "tip_time";
    }

    /**
     * Public, unlike the other key getters. hasFirstCharged reads this key with a default of
     * false.
     */
    public static String getHasFirstChargedKey() {
        return UserUtils.getUid() + "has_first_charged";
    }

    /**
     * Removes the flag, the count and the last date for whichever uid is current at the time of
     * the call.
     */
    public static void clearFirstChargeState() {
        PreferenceManager.removeValue(getHasFirstChargedKey());
        PreferenceManager.removeValue(getTipTimeKey());
        PreferenceManager.removeValue(getLastTipDateKey());
    }

    private static boolean canTipDialog() {
        if (!ENABLED) {
            return false;
        }
        return true;
    }

}
