/*
 * Shows a fixed dialog layout with the same CustomDialog style as ChipGiftDialog but no data. Its
 * only wired button, tv_sure, dismisses it.
 */
package com.bralefen.chip;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;

public class ChipGiftEmptyDialog extends Dialog implements View.OnClickListener {

    private TextView confirmButton;

    /**
     * The layout and listener are set up in the constructor, so the dialog can be shown right
     * after it is created.
     */
    public ChipGiftEmptyDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_chip_gift_empty);
        confirmButton = findViewById(R.id.tv_sure);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sure) {
            dismiss();
        }
    }


}
