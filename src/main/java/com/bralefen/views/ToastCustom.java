/*
 * Shows a message as a full-width overlay window pinned to the top of the screen and removes it
 * after a given number of seconds. A static flag and a soft reference to the last shown toast
 * coordinate instances. create refuses a non-immediate toast while the flag is set, and show
 * cancels the previous toast before recording itself as current. Removal is driven by a delayed
 * message that the handler delivers to the inner worker, which calls cancel. If the overlay cannot
 * be added, show falls back to ToastUtils.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.base.WeakHandler;
import com.bralefen.utils.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class ToastCustom {
    private static final int MSG_CANCEL = 2;

    private WindowManager windowManager;
    private TextView toastView;
    private WindowManager.LayoutParams layoutParams;
    private WeakHandler handler;
    private WorkerHandler workerHandler = new WorkerHandler();
    private double durationSeconds;

    /**
     * Shared by all instances. It is set to true only by a toast created with immediately, and a
     * cancel of the current toast clears it.
     */
    private static AtomicBoolean isShowing = new AtomicBoolean(false);
    /**
     * This is a soft reference, so the last toast can be collected under memory pressure. In that
     * case get returns null and show skips cancelling it.
     */
    private static SoftReference<ToastCustom> currentToast;


    private ToastCustom(Context context,String text, double durationSeconds, boolean immediately){
        isShowing.set(immediately);
        windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        handler = new WeakHandler(workerHandler);
        toastView = new TextView(context);
        toastView.setGravity(Gravity.CENTER_HORIZONTAL);
        toastView.setBackgroundColor(Color.parseColor("#ffd600"));
        toastView.setPadding(5,5,5,5);
        toastView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        toastView.setTextColor(Color.BLACK);
        toastView.setText(text);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The window is neither touchable nor focusable, so input passes to the windows below it.
        // The screen stays on while the toast is attached.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.durationSeconds = durationSeconds;
    }

    public static ToastCustom create(Context context, String text, double durationSeconds, boolean immediately){
        if(isShowing.get() && !immediately){
            // Callers must handle null, which is returned when a regular toast is dropped because
            // an immediate one is still up.
            return null;
        }else{
            return new ToastCustom(context,text,durationSeconds,immediately);
        }
    }

    public static ToastCustom create(Context context,String text){
        // Defaults to three seconds and not immediate.
        return create(context,text,3,false);
    }

    public void show(){
        try {
            windowManager.addView(toastView, layoutParams);
            // Converts seconds to milliseconds, so 1.5 gives a 1500 ms delay before MSG_CANCEL.
            handler.sendEmptyMessageDelayed(MSG_CANCEL, (long) (durationSeconds * 1000));
            if(currentToast != null && isShowing.get()) {
                ToastCustom customToast = currentToast.get();
                if (customToast != null) {
                    // currentToast still points at the previous toast here, so its cancel clears
                    // the shared flag. The next line raises the flag again for this toast.
                    customToast.cancel();
                    isShowing.set(true);
                }
            }
            currentToast = new SoftReference<>(this);
        }catch (Exception e){
            // Fall back to a regular toast when the window cannot be added
            if(toastView != null && toastView.getContext() != null){
                ToastUtils.showToast(toastView.getContext(),toastView.getText().toString());
            }
        }
    }

    public void cancel(){
        if(windowManager != null) {
            try {
                // Throws if the view is not attached, for example after a failed show or a second
                // cancel. The flag is cleared either way when this is the current toast.
                windowManager.removeView(toastView);
            }catch (Exception e){
                e.printStackTrace();
            }
            // A null reference, as when cancel runs before any show, also clears the flag.
            if (currentToast == null || currentToast.get() == this) {
                isShowing.set(false);
            }
        }
    }

    /**
     * This is the target of the handler built in the constructor. The delayed MSG_CANCEL posted by
     * show arrives here and removes this toast's view.
     */
    class WorkerHandler implements WeakHandler.IHandler{
        private WorkerHandler() {}

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_CANCEL){
                cancel();
            }
        }
    }
}
