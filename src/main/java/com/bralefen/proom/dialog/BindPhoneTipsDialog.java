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
 * Asks the user to bind a phone number before chatting: ok goes on to binding, cancel closes.
 * Callers set the window's size before showing it.
 */
public class BindPhoneTipsDialog extends Dialog {
    private OnClickBtnListener listener;

    public BindPhoneTipsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setText("为了账号安全，请先绑定手机号");
        message.setTextColor(Color.parseColor("#FF222222"));
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, padding, 0, 0);
        addButton(buttons, "取消", Color.parseColor("#FF999999")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClickCancel();
                }
            }
        });
        addButton(buttons, "去绑定", Color.parseColor("#FFFF5A5F")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClickOk();
                }
            }
        });
        root.addView(buttons);
        setContentView(root);
    }

    private TextView addButton(LinearLayout row, String text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(10f);
        button.setPadding(padding, padding, padding, padding);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnClickBtnListener(OnClickBtnListener listener) {
        this.listener = listener;
    }
}
