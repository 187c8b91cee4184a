package com.pelmevio.xinyuan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

/**
 * Setting the day's gift wish: a row of up to three gift slots, a close button and the submit button.
 */
public class WishGiftSetDialog extends Dialog {
    public TextView closeButton;
    public LinearLayout giftContainer;
    public TextView submitButton;

    public WishGiftSetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setTextColor(Color.parseColor("#FF151F24"));
        closeButton.setGravity(Gravity.END);
        root.addView(closeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setText("设置今日礼物心愿");
        title.setTextColor(Color.parseColor("#FF151F24"));
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        giftContainer = new LinearLayout(context);
        root.addView(giftContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        submitButton = new TextView(context);
        submitButton.setText("提交");
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setPadding(padding, padding / 2, padding, padding / 2);
        submitButton.setBackgroundResource(R.drawable.wish_submit_disabled_bg);
        submitButton.setTextColor(Color.parseColor("#FFB6BECA"));
        root.addView(submitButton);
        setContentView(root);
    }
}
