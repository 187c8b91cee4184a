/*
 * Shows a one-off popup above an anchor that advertises a task award; tapping it opens the task
 * dialog activity, and otherwise it hides itself after 8000 ms. createIfNeeded returns an instance
 * only for a logged-in user with the task feature on, the award-tip flag on and a positive award
 * count. show clears that flag, so later createIfNeeded calls return null until the flag is set
 * again. The context is held through a WeakReference, so the popup can only be built while that
 * context is still alive.
 */
package com.bralefen.live;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.mytask.MyTaskDialogActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.view.IndicatorLayout;

import java.lang.ref.WeakReference;

public class PopupTipsTask implements View.OnClickListener {

    private static final String TEXT_TASK = StringUtils.getString(R.string.live_tip_task_text, new Object[0]);

    private PopupWindow popupWindow = null;
    private IndicatorLayout tipLayout = null;
    private TextView tipTextView = null;

    private WeakReference<Context> contextRef = null;

    public PopupTipsTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public static PopupTipsTask createIfNeeded(Context context) {
        boolean postive = UserUtils.isLoggedIn() &&
                PreferenceManager.isMyTaskEnabled() &&
                (PreferenceManager.isMyTaskAwardTip() && PreferenceManager.getTaskAwardCount(UserUtils.getUserId()) > 0);
        if (postive) {
            return new PopupTipsTask(context);
        }
        return null;
    }

    /**
     * show posts this on the tip layout, and cancelAutoDismiss removes it.
     */
    private final Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPopup();
        }
    };

    /**
     * Does nothing once the context has been collected, and show then returns without displaying
     * anything.
     */
    private void ensurePopup() {
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (tipLayout == null) {
            tipLayout = (IndicatorLayout) LayoutInflater.from(context).inflate(R.layout.popup_task, null, false);
            tipLayout.setOnClickListener(this);
        }
        if (popupWindow == null) {
            tipTextView = (TextView) tipLayout.findViewById(R.id.textview);
            popupWindow = new PopupWindow(tipLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Outside touches do not close this popup; it ends only by a tap, the auto-dismiss or
            // a dismissPopup call.
            popupWindow.setOutsideTouchable(false);
            popupWindow.update();
        }
    }

    /**
     * Exceptions from dismissing are logged and not passed on to the caller.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                LivingLog.d("dissmissPop", e.getMessage());
            }
        }
    }

    public void cancelAutoDismiss() {
        if (tipLayout != null) {
            tipLayout.removeCallbacks(autoDismissRunnable);
        }
    }

    public void show(View anchorView) {
        if (anchorView == null) {
            return;
        }
        // The award flag is cleared before the popup is built, so it is cleared even if nothing
        // ends up shown.
        PreferenceManager.setMyTaskAwardTip(false);
        ensurePopup();
        if (popupWindow == null || tipLayout == null) {
            return;
        }
        tipTextView.setText(TEXT_TASK);
        Utils.setupPopupView(tipLayout);
        tipLayout.setIndicatorPosition(3);
        tipLayout.setIndicatorAlignment(4);
        tipLayout.refresh();
        tipLayout.measure(0, 0);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int x = location[0] + anchorView.getWidth() / 2 - tipLayout.getMeasuredWidth() / 2;
        int y = location[1] - tipLayout.getMeasuredHeight() - DisplayUtils.dip2px(5.0F);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);

        tipLayout.postDelayed(autoDismissRunnable, 8000);
    }

    @Override
    public void onClick(View v) {
        // Hides the popup and removes the pending auto-dismiss, then opens the task dialog using
        // the tapped view's context.
        dismissPopup();
        cancelAutoDismiss();
        MyTaskDialogActivity.start(v.getContext(), false, true);
    }

    public boolean isShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }
}
