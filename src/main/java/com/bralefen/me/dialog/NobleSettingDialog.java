/*
 * A dialog with a fixed width of 287 dp whose title, content and confirm TextViews are public, so
 * callers fill in the text and attach the confirm click handler themselves.
 */
package com.bralefen.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class NobleSettingDialog extends Dialog {
    public TextView titleView;
    public TextView contentView;
    public TextView confirmView;

    public NobleSettingDialog(@NonNull Context context) {
        super(context,R.style.kN);
        // The layout has to be set before bindViews, because findViewById looks the views up
        // inside it.
        setContentView(R.layout.dq);
        configureWindow();
        bindViews();
    }

    private void bindViews(){
        titleView = findViewById(R.id.Cf);
        contentView = findViewById(R.id.gm);
        confirmView = findViewById(R.id.ju);
    }

    private void configureWindow(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtils.dpToPx(287.0F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
