/*
 * A focusable popup menu with beauty and face-effect entries, shown centred above an anchor view.
 * A tap on either entry calls the listener, and every click it receives closes the popup.
 */
package com.bralefen.p2pvideo.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;

public class P2PVideoBeautifyPopupMenu implements View.OnClickListener {

    private View contentView;
    private PopupWindow popupWindow;
    private ItemClickListener itemClickListener;

    /**
     * This class calls only onBeautyClick and onFaceuClick.
     */
    public interface ItemClickListener {
        void onBeautyClick();

        void onFaceuClick();

        void onOptionThree();

        void onOptionFour();
    }

    public P2PVideoBeautifyPopupMenu(Context context, ItemClickListener listener) {
        itemClickListener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.p2p_video_live_beauty_menu, null, false);
        // The last argument makes the window focusable; together with a background and outside
        // touch enabled, a tap outside closes it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        contentView.findViewById(R.id.live_beautify_menu_beauty_layout).setOnClickListener(this);
        contentView.findViewById(R.id.live_beautify_menu_faceu_layout).setOnClickListener(this);
    }

    public void showAbove(View anchorView) {
        if (popupWindow == null)
            return;
        // The content has not been laid out yet, so it is measured here to learn its size before
        // positioning.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Centres the popup over the anchor: an anchor at x 100 with width 80 and a popup width of
        // 200 gives 100 + (80 - 200) / 2 = 40.
        int x = location[0] + (anchorView.getWidth() - contentView.getMeasuredWidth()) / 2;
        // Puts the popup's bottom edge 4 dp above the anchor's top.
        int y = location[1] - contentView.getMeasuredHeight() - DisplayUtils.dp2px(4.0F);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_beautify_menu_beauty_layout:
                if (itemClickListener != null)
                    itemClickListener.onBeautyClick();
                // Only the beauty entry logs a statistics event.
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "click_beauty_anchorchatlpage_1v1");
                break;
            case R.id.live_beautify_menu_faceu_layout:
                if (itemClickListener != null)
                    itemClickListener.onFaceuClick();
                break;
        }
        // Closes the menu after every click, whether or not a listener is set.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
