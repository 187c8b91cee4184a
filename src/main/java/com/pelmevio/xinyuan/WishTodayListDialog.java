package com.pelmevio.xinyuan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.DisplayUtils;

/**
 * The day's gift wish: its title with how many are done, the wished gifts with their progress, and for the wish's
 * owner a reset button; drawn over the wish's background.
 */
public class WishTodayListDialog extends Dialog {
    public SimpleDraweeView backgroundView;
    public TextView titleView;
    public TextView resetButton;
    public WishTodayListAdapter todayListAdapter;

    public WishTodayListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DisplayUtils.dpToPx(16f);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.WHITE);
        backgroundView = new SimpleDraweeView(context);
        root.addView(backgroundView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#FF151F24"));
        titleView.setGravity(Gravity.CENTER);
        content.addView(titleView);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        todayListAdapter = new WishTodayListAdapter();
        list.setAdapter(todayListAdapter);
        content.addView(list);
        resetButton = new TextView(context);
        resetButton.setText("重置心愿");
        resetButton.setTextColor(Color.parseColor("#FF151F24"));
        resetButton.setGravity(Gravity.CENTER);
        resetButton.setPadding(padding, padding / 2, padding, padding / 2);
        content.addView(resetButton);
        root.addView(content);
        setContentView(root);
    }
}
