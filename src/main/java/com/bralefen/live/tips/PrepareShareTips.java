/*
 * Shows a short text bubble above an anchor and hides it after two seconds. show builds a TextView
 * popup on first use, works out the offset from the measured text and queues MSG_DISMISS on the
 * handler, and handleMessage then calls dismiss.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;

public class PrepareShareTips implements WeakHandler.IHandler {
    private static final int MSG_DISMISS = 100;
    private PopupWindow popupWindow;
    private TextView textView;
    private WeakHandler handler = new WeakHandler(this);


    private Context context;

    public PrepareShareTips(Context context) {
        this.context = context;
    }

    /**
     * The first call builds the popup before showing it.
     */
    public void show(View anchor, String name) {
        if (popupWindow == null) {
            createPopup();
        }

        // Hides any bubble that is still showing before the new text is set, so repeated calls
        // replace the bubble instead of stacking.
        dismiss();
        textView.setText(name);

        int height = anchor.getMeasuredHeight();
        int width = anchor.getMeasuredWidth();
        int txtWidth = (int) textView.getPaint().measureText(name) + textView.getPaddingLeft() + textView.getPaddingRight();
        // Centres the bubble on the anchor and lifts it by two and a half anchor heights. For an
        // anchor 100 wide and 40 high, with text plus padding 160 wide, offsetX is 30 and the y
        // offset is -100.
        int offsetX = (txtWidth - width)/2;
        popupWindow.showAsDropDown(anchor, -offsetX, height*(-5)/2);
        popupWindow.update();
        // Cancelling the pending message first means each show restarts the two-second timer.
        handler.removeMessages(MSG_DISMISS);
        handler.sendEmptyMessageDelayed(MSG_DISMISS, 2000);
    }

    private void createPopup() {
        textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.prepare_live_bg_share);
        textView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
        textView.setTextSize(14.0f);
        textView.setGravity(Gravity.CENTER);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DISMISS) {
            dismiss();
        }
    }

    public void dismiss() {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }

        // Hides the popup only when context is a FragmentActivity that is not finishing; with any
        // other context the bubble stays showing.
        if (context == null || !(context instanceof FragmentActivity)
                || ((FragmentActivity) context).isFinishing()) {
            return;
        }

        popupWindow.dismiss();
    }
}
