package com.pelmevio.newdynamic;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The menu of the user's own dynamic: its one item deletes the dynamic.
 */
public class DynamicDeleteView extends FrameLayout {
    public TextView deleteItem;

    public DynamicDeleteView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        deleteItem = new TextView(context);
        deleteItem.setText("删除");
        deleteItem.setTextColor(Color.RED);
        deleteItem.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        deleteItem.setPadding(padding * 2, padding, padding * 2, padding);
        addView(deleteItem);
    }
}
