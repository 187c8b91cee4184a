/*
 * Shows a small popup menu of four beautify entries just above a given anchor view, and forwards a
 * tap on any entry to an ItemClickListener. The constructor inflates the menu layout, builds the
 * PopupWindow and registers this object as the click handler for all four entry rows.
 * showAboveView then places the menu, and each tap both notifies the listener and closes the menu.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

/**
 * 美化入口选择Menu
 */
public class PRoomBeautifyPopupMenu implements View.OnClickListener {

    /**
     * Callbacks for the four entries; one of them is invoked per tap, and the menu closes right
     * after.
     */
    public interface ItemClickListener {
        void onBeautyClick();

        void onFaceuClick();

        void onStickerClick();

        void onGestureClick();
    }

    private View menuView;
    private ItemClickListener listener;
    private PopupWindow popupWindow;


    public PRoomBeautifyPopupMenu(Context cxt, ItemClickListener listener) {
        this.listener = listener;
        menuView = LayoutInflater.from(cxt)
                .inflate(R.layout.proom_live_beauty_menu, null, false);
        // The final true makes the window focusable; the non-null background together with
        // outside-touchable lets a touch outside the menu dismiss it.
        popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        
        menuView.findViewById(R.id.live_beautify_menu_beauty_layout).setOnClickListener(this);
        menuView.findViewById(R.id.live_beautify_menu_faceu_layout).setOnClickListener(this);
        menuView.findViewById(R.id.live_beautify_menu_sticker_layout).setOnClickListener(this);
        menuView.findViewById(R.id.live_beautify_menu_gesture_layout).setOnClickListener(this);
    }

    public void showAboveView(View parent) {
    	if(popupWindow == null) {
    		return;
    	}
    	// The menu view has not been laid out yet, so it is measured here to know its width and
    	// height before it is placed.
    	menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    	int[] loc = new int[2];
    	parent.getLocationOnScreen(loc);
    	// Example: an anchor at screen x 100 with width 200 and a menu 120 wide gives x = 100 + 40
    	// = 140, centring the menu; with the anchor top at 800, menu height 300 and 4dp as 12px, y
    	// = 800 - 300 - 12 = 488, so the menu ends 4dp above the anchor.
    	int x = loc[0] + (parent.getWidth() - menuView.getMeasuredWidth()) / 2;
    	int y = loc[1] - menuView.getMeasuredHeight() - DisplayUtils.dip2px(4.0F);
    	popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }
    
    public void dismissPopup() {
    	if(popupWindow != null && popupWindow.isShowing()) {
    		popupWindow.dismiss();
    	}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_beautify_menu_beauty_layout:
                if(listener != null) {
                    listener.onBeautyClick();
                }
                break;

            case R.id.live_beautify_menu_faceu_layout:
                if(listener != null) {
                    listener.onFaceuClick();
                }
                break;

            case R.id.live_beautify_menu_sticker_layout:
                if(listener != null) {
                    listener.onStickerClick();
                }
                break;

            case R.id.live_beautify_menu_gesture_layout:
                if(listener != null) {
                    listener.onGestureClick();
                }
                break;
                
        }

        // Runs after the switch so that every tap closes the menu, even when no listener is set.
        if(popupWindow != null && popupWindow.isShowing()) {
        	popupWindow.dismiss();
        }
    }
}
