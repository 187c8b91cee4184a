package com.pelmevio.xinyuan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * Yes/no dialog of the gift wish: a message above two buttons side by side. The caller sets the
 * texts, backgrounds and clicks.
 */
public class WishGiftConfirmDialog extends Dialog {
    public TextView messageView;
    public TextView firstButton;
    public TextView secondButton;

    public WishGiftConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#FF151F24"));
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, padding, 0, 0);
        firstButton = newButton(context, buttons);
        secondButton = newButton(context, buttons);
        root.addView(buttons);
        setContentView(root);
    }

    private TextView newButton(Context context, LinearLayout row) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#FF151F24"));
        int padding = DisplayUtils.dpToPx(10f);
        button.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = params.rightMargin = padding / 2;
        row.addView(button, params);
        return button;
    }
}
