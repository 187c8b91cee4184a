/*
 * Shows a one-shot gesture hint above an anchor and reports a tap on its image to an
 * ItemClickListener. After dismiss or a tap the popup reference is dropped, so later showAtAnchor
 * calls do nothing and a new instance is needed to show the hint again.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class GesturePopupTips implements View.OnClickListener {
    private View contentView;
    private PopupWindow popupWindow;
    private ItemClickListener listener;

    public GesturePopupTips(Context context, ItemClickListener listener) {
        this.listener = listener;
        final LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.gesture_tips, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        contentView.findViewById(R.id.imageview).setOnClickListener(this);
    }

    public void showAtAnchor(View anchor) {
        if (popupWindow == null) {
            return;
        }
        contentView.measure(0, 0);

        final int[] location = new int[2];
        // Uses the anchor's position within its window, not the screen position used by
        // BeautifyPopupMenu. x centres the hint over the anchor and y puts it 4dp above the
        // anchor's top.
        anchor.getLocationInWindow(location);

        int x = location[0] + (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
        int y = location[1] - contentView.getMeasuredHeight() - DisplayUtils.dip2px(4);

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Clearing the field makes showAtAnchor return early from now on.
        popupWindow = null;
    }

    @Override
    public void onClick(View v) {
        // Only the image view has this listener, so a tap on it both notifies the listener and
        // closes the hint for good.
        if (v.getId() == R.id.imageview && listener != null) {
            listener.onTipClick();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    public interface ItemClickListener {
        void onTipClick();

    }
}
