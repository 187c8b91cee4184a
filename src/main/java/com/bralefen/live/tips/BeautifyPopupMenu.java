/*
 * Shows a small menu above an anchor view with four entries and passes the tapped entry to an
 * ItemClickListener. The popup is built once in the constructor and reused. showAtAnchor places
 * it, and a tap on any entry hides it again.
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

public class BeautifyPopupMenu implements View.OnClickListener {
    private View contentView;
    private PopupWindow popupWindow;
    private ItemClickListener listener;

    public BeautifyPopupMenu(Context context, ItemClickListener listener) {
        this.listener = listener;
        final LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.live_beauty_menu, null, false);
        // The last argument makes the popup focusable. With a background drawable set and outside
        // touches enabled, a tap outside the menu closes it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        contentView.findViewById(R.id.live_beautify_menu_beauty_layout).setOnClickListener(this);
        contentView.findViewById(R.id.live_beautify_menu_faceu_layout).setOnClickListener(this);
        contentView.findViewById(R.id.live_beautify_menu_sticker_layout).setOnClickListener(this);
        contentView.findViewById(R.id.live_beautify_menu_gesture_layout).setOnClickListener(this);
    }

    public void showAtAnchor(View anchor) {
        if (popupWindow == null) {
            return;
        }
        // Measuring with 0 specs (unspecified) gives the wrap-content size before the popup is
        // shown, and the position maths below needs that size.
        contentView.measure(0, 0);
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centres the menu over the anchor in screen coordinates and lifts it above the anchor's
        // top with a 4dp gap. For an anchor at x=100 and 60 wide, with a menu 200 wide, x = 100 +
        // (60 - 200) / 2 = 30.
        int x = location[0] + (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
        int y = location[1] - contentView.getMeasuredHeight() - DisplayUtils.dip2px(4);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void onClick(View v) {
        // A null listener only skips the callback; the menu still closes below.
        switch (v.getId()) {
            case R.id.live_beautify_menu_beauty_layout:
                if (listener != null) {
                    listener.onBeautyClick();
                }
                break;
            case R.id.live_beautify_menu_faceu_layout:
                if (listener != null) {
                    listener.onFaceuClick();
                }
                break;
            case R.id.live_beautify_menu_sticker_layout:
                if (listener != null) {
                    listener.onStickerClick();
                }
                break;
            case R.id.live_beautify_menu_gesture_layout:
                if (listener != null) {
                    listener.onGestureClick();
                }
                break;

            default:
                break;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * One callback per menu entry, each called before the menu is dismissed.
     */
    public interface ItemClickListener {
        void onBeautyClick();

        void onFaceuClick();

        void onStickerClick();

        void onGestureClick();
    }
}
