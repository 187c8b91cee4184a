/*
 * Builds a fixed-width dialog with a title, a message and a check box, exposing those views as
 * public fields for the caller to fill and read.
 */
package com.fentavex.piaoping;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class PiaopingTipDialog extends Dialog {
    public TextView titleView;
    public TextView messageView;
    public CheckBox checkBox;

    public PiaopingTipDialog(@NonNull Context context) {
        // R.style.common_dialog sets the look; the layout is set before bindViews, which needs it
        // in place to find its views.
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_piaoping_tip);
        setupWindow();
        bindViews();
    }

    /**
     * The fields stay null if the layout lacks one of these ids.
     */
    private void bindViews() {
        titleView = findViewById(R.id.title_view);
        messageView = findViewById(R.id.message_view);
        checkBox = findViewById(R.id.check_box);
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is DisplayUtils.dpToPx(238) and height follows the content, applied through the
        // window's attributes.
        params.width = DisplayUtils.dpToPx(238.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
