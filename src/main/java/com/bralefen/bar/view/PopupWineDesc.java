/*
 * Shows a short text in a popup with an indicator arrow above an anchor view, and dismisses it
 * after five seconds. The window and its layout are built lazily on the first show from a weakly
 * held context, then reused. show() places the arrow and the window from the anchor's screen
 * position. A delayed MSG_DISMISS goes through handleMessage to dismiss().
 */
package com.bralefen.bar.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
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
import com.bralefen.utils.Utils;
import com.bralefen.view.IndicatorLayout;

import java.lang.ref.WeakReference;

public class PopupWineDesc implements WeakHandler.IHandler {
    private PopupWindow popupWindow = null;

    private IndicatorLayout indicatorLayout = null;
    private TextView textView = null;

    /**
     * Held weakly; once the context is collected, ensureWindow builds nothing and show() returns
     * early.
     */
    private WeakReference<Context> contextRef = null;

    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Posted by show() five seconds after display and cleared at the start of each show().
     */
    private static final int MSG_DISMISS = 0x100;

    private PopupWineDesc(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public static PopupWineDesc create(Context context) {
        return new PopupWineDesc(context);
    }

    private void ensureWindow() {
        if (contextRef == null) {
            return;
        }

        final Context context = contextRef.get();

        if (context == null) {
            return;
        }

        // Inflated once; the window and textView are created from it on the first call that gets
        // this far.
        if (indicatorLayout == null) {
            indicatorLayout = (IndicatorLayout) LayoutInflater.from(context).
                    inflate(R.layout.popup_wine_desc, null, false);
        }



        if (popupWindow == null) {
            // textView is looked up in the same step that makes popupWindow non-null, so show()
            // can use it once that check passes.
            textView = (TextView) indicatorLayout.findViewById(R.id.textview);
            popupWindow = new PopupWindow(indicatorLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // A background drawable is set together with outside-touchable so that taps outside
            // the window can dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Dismiss failures are logged rather than thrown.
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                LivingLog.log("dissmissPop", e.getMessage());
            }

        }
    }

    public void show(View anchorview, String text, int count) {
        // Cleared before the input checks, so a call with a null anchor or empty text also cancels
        // a pending auto-dismiss.
        handler.removeMessages(MSG_DISMISS);

        if (anchorview == null || TextUtils.isEmpty(text)) {
            return;
        }

        ensureWindow();

        if (popupWindow == null || indicatorLayout == null) {
            return;
        }

        textView.setText(text);

        final int[] location = new int[2];
        anchorview.getLocationOnScreen(location);

        Utils.resetView(indicatorLayout);
        indicatorLayout.setIndicatorPosition(3);

        //update arrow's x pos
        final int arrowCenterX = location[0] + anchorview.getWidth() / 2;
        // When the anchor's centre x is below 84 dp, the arrow gets alignment 0 and an offset
        // equal to that x; otherwise alignment 4 is used.
        if(DisplayUtils.dpToPx(84) > arrowCenterX ) {
            indicatorLayout.setIndicatorAlignment(0);
            indicatorLayout.setIndicatorOffset(arrowCenterX);
        } else {
            indicatorLayout.setIndicatorAlignment(4);
        }

        indicatorLayout.refresh();

        // measure(0, 0) passes unspecified specs, giving the layout's own wrap-content size, which
        // the placement below needs.
        indicatorLayout.measure(0, 0);

        // Example: an anchor at x 100 that is 40 wide and a popup 120 wide give x = 100 + 20 − 60
        // = 60; y puts the popup's bottom 5 dp above the anchor's top.
        popupWindow.showAtLocation(anchorview, Gravity.NO_GRAVITY, location[0] + anchorview.getWidth() / 2
                - indicatorLayout.getMeasuredWidth() / 2, location[1] - indicatorLayout.getMeasuredHeight() - DisplayUtils.dpToPx(5));

        handler.sendEmptyMessageDelayed(MSG_DISMISS, 5000);
    }

    public boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DISMISS: {
                dismiss();
            }
            break;
        }
    }
}
