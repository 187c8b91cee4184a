/*
 * Shows a location hint below an anchor, using a lazily built IndicatorLayout with a setting
 * button that reports taps to an OnSettingClick listener. The popup is created on the first show
 * and kept for reuse, and dismiss hides it without discarding it.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.view.IndicatorLayout;

public class PrepareLocationTips {
    private PopupWindow popupWindow;
    private IndicatorLayout contentView;
    private Context context;
    private int offsetX;
    private OnSettingClick listener;

    public PrepareLocationTips(Context context, OnSettingClick listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show(View anchor) {
        if (popupWindow == null) {
            createPopup();
        }

        // createPopup leaves the popup null when context is null, so show does nothing in that
        // case.
        if (popupWindow == null) {
            return;
        }

        offsetX = DisplayUtils.dip2px(250);

        // Drops the popup below the anchor, shifted 250dp to the left of the anchor's left edge.
        popupWindow.showAsDropDown(anchor, -offsetX, 0);
    }

    private void createPopup() {
        if (context == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        contentView = (IndicatorLayout) inflater.inflate(R.layout.prepare_live_location_tips, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A tap on the setting button only notifies the listener; it does not close the popup.
        contentView.findViewById(R.id.location_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSettingClick(v);
                }
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface OnSettingClick {
        public void onSettingClick(View v);
    }
}
