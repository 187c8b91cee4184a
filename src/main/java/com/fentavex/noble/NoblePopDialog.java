package com.fentavex.noble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The noble pop-up: a message, an action button and a close button. The caller sets their text
 * and listeners.
 */
public class NoblePopDialog extends Dialog {
    public final TextView contentText;
    public final TextView actionButton;
    public final TextView closeButton;

    public NoblePopDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setTextColor(Color.DKGRAY);
        closeButton.setGravity(Gravity.END);
        contentText = new TextView(context);
        contentText.setTextColor(Color.BLACK);
        contentText.setPadding(0, pad, 0, pad);
        actionButton = new TextView(context);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setBackgroundColor(0xFFB8860B);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(contentText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(actionButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
