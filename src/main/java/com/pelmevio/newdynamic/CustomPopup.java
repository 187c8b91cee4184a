package com.pelmevio.newdynamic;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A small menu popup holding one view, shown below the view that opened it and closed by a tap outside.
 */
public class CustomPopup extends PopupWindow {

    public CustomPopup(Context context, View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(View anchorView) {
        showAsDropDown(anchorView);
    }
}
