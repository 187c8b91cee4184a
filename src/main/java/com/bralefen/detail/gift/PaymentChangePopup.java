/*
 * Shows a short tip bubble above an anchor view and hides it two seconds later. The constructor
 * builds the popup once from the popup_tips layout. showAt sets the text and positions the
 * bubble's indicator, then measures the layout and places the popup so its bottom meets the
 * anchor's top. It then schedules a dismiss message on a main-looper WeakHandler. handleMessage
 * performs that delayed dismiss, while dismiss() cancels it and hides the popup at once.
 */
package com.bralefen.detail.gift;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.Utils;
import com.bralefen.view.IndicatorLayout;

/**
 * 连送支付方式切换提示气泡
 */
class PaymentChangePopup implements WeakHandler.IHandler {
    /**
     * Message code for the delayed dismiss, shared by showAt, dismiss and handleMessage.
     */
    private static final int MSG_DISMISS_POPUP = 945;

    private final Activity activity;
    /**
     * Messages are handled on the main looper, so the delayed dismiss touches the popup on the UI
     * thread.
     */
    final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private TextView tipTextView;
    /**
     * Reused buffer that getLocationOnScreen fills with the anchor's screen x and y on each
     * showAt.
     */
    private final int[] location = new int[2];

    private PopupWindow popupWindow = null;
    private IndicatorLayout indicatorLayout = null;
    private int arrowOffset = DisplayUtils.dip2px(6f);

    PaymentChangePopup(Activity activity) {
        this.activity = activity;
        initPopup();
    }

    private void initPopup() {
        // Guarded so the popup and its views are built only once; the constructor is the only
        // caller.
        if (popupWindow == null) {
            indicatorLayout = (IndicatorLayout) LayoutInflater.from(activity).inflate(R.layout.popup_tips, null, false);
            tipTextView = indicatorLayout.findViewById(R.id.textview);
            popupWindow = new PopupWindow(indicatorLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
            // A non-null background together with outside touchable lets a touch outside the popup
            // close it; the popup is created non-focusable.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    void dismiss() {
        // Removing the pending message first keeps a later timer from firing on an already hidden
        // popup.
        handler.removeMessages(MSG_DISMISS_POPUP);
        // The showing popup is dismissed even while the activity is finishing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * @param anchorView     锚点View
     * @param elementsOffset 最左边需要保留的元素占用宽度(用于修正气泡箭头位置)
     * @param content        提示文字
     */
    void showAt(View anchorView, int elementsOffset, String content) {
        // Nothing is shown for a null anchor or empty text, and no dismiss is scheduled either.
        if (anchorView == null || TextUtils.isEmpty(content)) {
            return;
        }
        tipTextView.setText(content);

        if (popupWindow == null || indicatorLayout == null) {
            return;
        }
        Utils.removeFromParent(indicatorLayout);
        indicatorLayout.setIndicatorPosition(3);
        indicatorLayout.setIndicatorAlignment(0);
        // The indicator offset is elementsOffset plus 4.5 dp converted by dip2px, so the arrow
        // clears the width reserved at the left.
        indicatorLayout.setIndicatorOffset(elementsOffset + DisplayUtils.dip2px(4.5f));
        indicatorLayout.refresh();
        // measure(0, 0) passes unspecified specs, so getMeasuredHeight gives the bubble's natural
        // height. For example, an anchor top at y 800 and a 120 px bubble place the popup at y
        // 680.
        indicatorLayout.measure(0, 0);
        anchorView.getLocationOnScreen(location);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                location[0],
                location[1] - indicatorLayout.getMeasuredHeight());
        // Each call replaces any earlier pending dismiss with a fresh 2000 ms one.
        handler.removeMessages(MSG_DISMISS_POPUP);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_POPUP, 2000);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DISMISS_POPUP) {
            // The timed dismiss is skipped once the activity is finishing.
            if (popupWindow == null || activity == null || activity.isFinishing()) {
                return;
            }
            popupWindow.dismiss();
        }
    }
}
