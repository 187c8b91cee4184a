package com.bralefen.proom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * Picks how many hours, 1 to 6, the room stays lowered: the wheel tells each selected index
 * (0 for one hour), confirm and cancel close the dialog.
 */
public class RoomCheckTimeSelectDialog extends Dialog {
    private static final int MAX_HOURS = 6;

    private OnBtnClickListener btnListener;
    private OnWheelDataChangeListener wheelListener;

    public RoomCheckTimeSelectDialog(Context context, int theme) {
        super(context, theme);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        String[] hours = new String[MAX_HOURS];
        for (int i = 0; i < MAX_HOURS; i++) {
            hours[i] = (i + 1) + "小时";
        }
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(0);
        wheel.setMaxValue(MAX_HOURS - 1);
        wheel.setDisplayedValues(hours);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (wheelListener != null) {
                    wheelListener.onDataChange(newVal);
                }
            }
        });
        root.addView(wheel);
        LinearLayout buttons = new LinearLayout(context);
        addButton(buttons, "取消", false);
        addButton(buttons, "确定", true);
        root.addView(buttons);
        setContentView(root);
    }

    private void addButton(LinearLayout row, String text, final boolean confirm) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.parseColor(confirm ? "#FFFF5A5F" : "#FF999999"));
        button.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(10f);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (btnListener == null) {
                    return;
                }
                if (confirm) {
                    btnListener.onConfirm();
                } else {
                    btnListener.onCancel();
                }
            }
        });
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.btnListener = listener;
    }

    public void setOnWheelDataChangeListener(OnWheelDataChangeListener listener) {
        this.wheelListener = listener;
    }
}
