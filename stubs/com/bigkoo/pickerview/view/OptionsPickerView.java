// Stand-in for Android-PickerView's options picker (not served by any registry here): a dialog with up to three linked columns; confirming reports the chosen positions.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int[] selected = new int[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             int option1, int option2, int option3) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
    }

    /** Sets the three linked columns of options. */
    public void a(List<T> first, List<List<T>> second, List<List<List<T>>> third) {
        options1 = first;
        options2 = second;
        options3 = third;
    }

    /** Shows the picker. */
    public void d() {
        if (options1 == null || options1.isEmpty()) {
            return;
        }
        final LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker[] pickers = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            pickers[i] = new NumberPicker(context);
            columns.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        fill(pickers[0], options1, selected[0]);
        refreshColumns(pickers);
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshColumns(pickers);
            }
        };
        pickers[0].setOnValueChangedListener(change);
        pickers[1].setOnValueChangedListener(change);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(columns)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < 3; i++) {
                            selected[i] = pickers[i].getVisibility() == View.VISIBLE ? pickers[i].getValue() : 0;
                        }
                        if (listener != null) {
                            listener.onOptionsSelect(selected[0], selected[1], selected[2], columns);
                        }
                    }
                })
                .show();
    }

    private void refreshColumns(NumberPicker[] pickers) {
        int first = pickers[0].getValue();
        List<T> second = options2 != null && first < options2.size() ? options2.get(first) : null;
        fill(pickers[1], second, selected[1]);
        int secondIndex = pickers[1].getValue();
        List<T> third = options3 != null && first < options3.size() && options3.get(first) != null
                && secondIndex < options3.get(first).size() ? options3.get(first).get(secondIndex) : null;
        fill(pickers[2], third, selected[2]);
    }

    private void fill(NumberPicker picker, List<T> items, int wanted) {
        if (items == null || items.isEmpty()) {
            picker.setVisibility(View.GONE);
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.min(Math.max(wanted, 0), labels.length - 1));
        picker.setVisibility(View.VISIBLE);
    }
}
