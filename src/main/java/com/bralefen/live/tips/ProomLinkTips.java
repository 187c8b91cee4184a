/*
 * Shows a fixed tip bubble centred above an anchor, reports a tap on it to a listener given for
 * each show, and hides it on its own after three seconds. Views are built lazily from a weakly
 * held context and reused across shows. Each show first cancels the old timer, drops the old
 * listener and hides any current bubble, then installs the new listener. A tap or the timer ends
 * the cycle.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.view.IndicatorLayout;

import java.lang.ref.WeakReference;

public class ProomLinkTips implements View.OnClickListener  {
    
    private PopupWindow popupWindow = null;
    private IndicatorLayout contentView = null;
    private ProomLinkTipsListener listener;
    private TextView textView = null;
    private WeakReference<Context> contextRef = null;
    /**
     * Resolved once, when the class initialises.
     */
    private static final String tipText = StringUtils.getString(R.string.live_tip_proomlink_text);
    private final Runnable dismissRunnable = new Runnable(){
        @Override
        public void run() {
            dismiss();
        }};

    public ProomLinkTips(Context c) {
        contextRef = new WeakReference<Context>(c);
    }
    
    /**
     * Builds contentView and then popupWindow only when they are missing and only while the
     * context is still alive. textView is looked up at the same moment as the popup is built, so
     * it is set whenever popupWindow exists.
     */
    private void ensureViews() {
        if (contextRef == null) {
            return;
        }
        
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        
        if (null == contentView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = (IndicatorLayout)inflater.inflate(R.layout.popup_task, null, false);
            contentView.setOnClickListener(this);
        }
        
        if (null == popupWindow) {
            textView = (TextView)contentView.findViewById(R.id.textview);
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(false);
            popupWindow.update();
        }
    }
    
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Any exception from the dismiss is logged instead of thrown.
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                LivingLog.log("dissmissPop", e.getMessage());
            }
        }
    }

    public void resetListener() {
        if(contentView != null) {
            contentView.removeCallbacks(dismissRunnable);
        }
        if (listener != null) {
            listener = null;
        }
    }

    public void show(View anchor, ProomLinkTipsListener listener) {
        if (anchor == null) {
            return;
        }
        // The order matters: the old timer and listener are cleared before the new listener is
        // stored, because resetListener would otherwise wipe the new one.
        resetListener();
        dismiss();
        this.listener = listener;

        ensureViews();
        
        // Both stay null when the context has been collected, so the call ends without showing
        // anything.
        if (popupWindow == null || contentView == null) {
            return;
        }
        textView.setText(tipText);
        Utils.prepareView(contentView);
        contentView.setIndicatorPosition(3);
        contentView.setIndicatorAlignment(4);
        contentView.refresh();
        contentView.measure(0, 0);

        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centred horizontally over the anchor in screen coordinates and placed 5dp above its top.
        // An anchor at x=100 and 60 wide, with a bubble 200 wide, gives x = 100 + 30 - 100 = 30.
        int x = location[0] + anchor.getWidth() / 2 - contentView.getMeasuredWidth() / 2;
        int y = location[1] - contentView.getMeasuredHeight() - DisplayUtils.dip2px(5);

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        // The timer is posted on contentView, which is where resetListener removes it.
        contentView.postDelayed(dismissRunnable, 3000);
        
    }

    @Override
    public void onClick(View v) {
        // Hides the bubble, notifies the listener, then resets, so the timer is cancelled and the
        // listener is cleared and cannot report a later tap.
        dismiss();
        if(listener != null) {
            listener.onTipClick();
        }
        resetListener();
    }
    
    public interface ProomLinkTipsListener {
        public void onTipClick();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
