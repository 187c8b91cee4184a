package com.pelmevio.newdynamic;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The menu of another user's dynamic: its one item reports the dynamic.
 */
public class DynamicReportView extends FrameLayout {
    public TextView reportItem;

    public DynamicReportView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        reportItem = new TextView(context);
        reportItem.setText("举报");
        reportItem.setTextColor(Color.BLACK);
        reportItem.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        reportItem.setPadding(padding * 2, padding, padding * 2, padding);
        addView(reportItem);
    }
}
