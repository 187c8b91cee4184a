/*
 * Shows a full-width popup at the top of the activity, just below the status bar, that hides
 * itself after five seconds or when tapped. The activity is held through a weak reference, so show
 * does nothing once the activity is gone or finishing. The popup is built on the first show and
 * reused after that. show schedules a hide message on handler and handleMessage dismisses the
 * popup when it arrives, while a tap on the container notifies the listener and then dismisses.
 */
package com.bralefen.kmusic.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.lang.ref.WeakReference;

/**
 * 主播自己跳转回来，提示显示预览
 */
public class JumpPreToast implements View.OnClickListener, WeakHandler.IHandler{
    /**
     * Held weakly; every use calls get() and checks for null before touching the activity.
     */
    private WeakReference<Activity> activityRef = null;
    private View contentView;
    private PopupWindow popupWindow;
    private TextView captureText;
    private TextView displayButton;

    public interface ToastBtnClickListener{
        void onToastBtnClick();
    }

    private ToastBtnClickListener listener;

    private WeakHandler handler = new WeakHandler(this);

    public JumpPreToast(Activity activity, ToastBtnClickListener l){
        activityRef = new WeakReference<Activity>(activity);
        listener = l;
    }

    public void show(View anchor){

        initPopup();

        if (activityRef == null)
            return;
        Activity activity = activityRef.get();

        if (activity == null || activity.isFinishing())
            return;

        // Shows only when not already visible. The old hide message is removed first so a timer
        // from an earlier show cannot close this one early, then a fresh five-second timer starts.
        if (popupWindow != null && !popupWindow.isShowing()){
            handler.removeMessages(MSG_HIDE_TOAST);
            handler.sendEmptyMessageDelayed(MSG_HIDE_TOAST, HIDE_DELAY_MS);
            // Offset by the status bar height so the popup sits just below the bar rather than
            // under it.
            popupWindow.showAtLocation(anchor, Gravity.TOP, 0, DisplayUtils.getStatusBarHeight((Context) activity));
        }
    }

    /**
     * Builds the popup once, and later calls return at once because popupWindow is already set. If
     * the activity is gone nothing is built, so show returns without showing.
     */
    private void initPopup(){
        if (popupWindow == null){
            if (activityRef == null)
                return;
            Activity activity = activityRef.get();
            if (activity == null)
                return;

            contentView = LayoutInflater.from(activity).inflate(R.layout.jump_pre_toast, null);
            contentView.setOnClickListener(this);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.AnimationPopupReverseWindow);
            popupWindow.update();
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x10000000);
            popupWindow.setBackgroundDrawable(dw);

            Resources res = activity.getResources();

            captureText = (TextView) contentView.findViewById(R.id.capture_text);
            displayButton = (TextView) contentView.findViewById(R.id.display_btn);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.capture_toast_container){
            LivingLog.e("xyz-capture", "onclick display btn");
            if (listener != null)
                listener.onToastBtnClick();
            // Dismisses after notifying the listener, so the popup closes whether or not a
            // listener was given.
            dismiss();
        }
    }

    private void dismiss(){
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    private static final int MSG_HIDE_TOAST = 199;

    private static final int HIDE_DELAY_MS = 5 * 1000;

    @Override
    public void handleMessage(Message m) {
        int type = m.what;
        // Only the hide message is handled; other what values are ignored.
        switch (type){
            case MSG_HIDE_TOAST:
                dismiss();
                break;
        }
    }
}
