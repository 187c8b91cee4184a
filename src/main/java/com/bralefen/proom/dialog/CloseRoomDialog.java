package com.bralefen.proom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * Leaving a party room: a main and a sub text over three choices, to minimize the room, to exit
 * it or to share it. Each choice closes the dialog.
 */
public class CloseRoomDialog extends Dialog {
    private final TextView mainText;
    private final TextView subText;
    private OnCloseRoomDialogListener listener;

    public CloseRoomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        mainText = new TextView(context);
        mainText.setTextColor(Color.parseColor("#FF222222"));
        mainText.setTextSize(16);
        mainText.setGravity(Gravity.CENTER);
        root.addView(mainText);
        subText = new TextView(context);
        subText.setTextColor(Color.parseColor("#FF999999"));
        subText.setGravity(Gravity.CENTER);
        root.addView(subText);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, padding, 0, 0);
        addButton(buttons, "最小化", 0);
        addButton(buttons, "退出", 1);
        addButton(buttons, "分享", 2);
        root.addView(buttons);
        setContentView(root);
    }

    private void addButton(LinearLayout row, String text, final int choice) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.parseColor("#FF333333"));
        button.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(10f);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener == null) {
                    return;
                }
                if (choice == 0) {
                    listener.onMinimize();
                } else if (choice == 1) {
                    listener.onExit();
                } else {
                    listener.onShare();
                }
            }
        });
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setMainText(String text) {
        mainText.setText(text);
    }

    public void setSubText(String text) {
        subText.setText(text);
    }

    public void setOnCloseRoomDialogListener(OnCloseRoomDialogListener listener) {
        this.listener = listener;
    }

    public interface OnCloseRoomDialogListener {
        void onMinimize();

        void onExit();

        void onShare();
    }
}
