/*
 * Shows a text bubble hanging from an anchor and hides it again after three seconds. The popup and
 * TextView are built on the first show when context is non-null. show sets the text, measures it,
 * places the bubble and queues MSG_DISMISS, which handleMessage turns into a dismiss call.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;

public class PrepareTopTips implements WeakHandler.IHandler{
    private static final int MSG_DISMISS = 1234;

    private Context context;
    private PopupWindow popupWindow;
    private TextView textView;

    private WeakHandler handler = new WeakHandler(this);

    public PrepareTopTips(Context context) {
        this.context = context;
    }

    public void show(View anchor, String text) {
        if (popupWindow == null) {
            createPopup();
        }

        if (popupWindow == null) {
            return;
        }

        textView.setText(text);

        popupWindow.update();
        // Measuring with unspecified specs gives the wrapped text width that the offset below
        // uses.
        textView.measure(0, 0);


        // Moves the bubble left by half its width less 10dp, so its centre sits 10dp to the right
        // of the anchor's left edge. A bubble 200px wide with dip2px(10) = 30 moves left by 70px.
        // The 2dp y offset pulls it up slightly.
        int parnetLeft = textView.getMeasuredWidth()/2;
        int offsetX = parnetLeft - DisplayUtils.dip2px(10);
        int offsetY = DisplayUtils.dip2px(2);
        popupWindow.showAsDropDown(anchor, -offsetX, -offsetY);
        // Removing the pending message first restarts the three-second timer on every call.
        handler.removeMessages(MSG_DISMISS);
        handler.sendEmptyMessageDelayed(MSG_DISMISS, 3000);
    }

    private void createPopup() {
        if (context == null) {
            return;
        }
        textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.ready_live_bg_popover);
        textView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
        textView.setTextSize(14.0f);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    public void dismiss() {
        // Calls dismiss even when the popup is not showing, and keeps the popup for the next show.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DISMISS) {
            dismiss();
        }
    }
}
