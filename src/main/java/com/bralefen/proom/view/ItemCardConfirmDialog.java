package com.bralefen.proom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * Confirms using a backpack item: the server's message, a checkbox that asks for this confirm
 * again next time, and ok and cancel, which close the dialog.
 */
public class ItemCardConfirmDialog extends Dialog {
    private final TextView messageView;
    private final CheckBox checkBox;
    private OnClickBtnListener listener;

    public ItemCardConfirmDialog(Context context, int theme) {
        super(context, theme);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#FF333333"));
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);
        checkBox = new CheckBox(context);
        checkBox.setText("下次继续提醒");
        checkBox.setTextColor(Color.parseColor("#FF999999"));
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onClickCheck(isChecked);
                }
            }
        });
        root.addView(checkBox);
        LinearLayout buttons = new LinearLayout(context);
        addButton(buttons, "取消", false);
        addButton(buttons, "确定", true);
        root.addView(buttons);
        setContentView(root);
    }

    private void addButton(LinearLayout row, String text, final boolean ok) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.parseColor(ok ? "#FFFF5A5F" : "#FF999999"));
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
                if (ok) {
                    listener.onClickOk();
                } else {
                    listener.onClickCancel();
                }
            }
        });
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnClickBtnListener(OnClickBtnListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setShowCheck(boolean show) {
        checkBox.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCheckBoxState(boolean checked) {
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(checked);
    }
}
