/*
 * Builds a dialog with a text input, a title, a close icon and a send button at a fixed width,
 * exposing those views as public fields. The caller fills the title, reads the input and attaches
 * the click handling.
 */
package com.fentavex.shoutcard;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class ShoutCardDialog extends Dialog {
    public EditText inputView;
    public TextView titleView;
    public ImageView closeView;
    public TextView sendView;

    /**
     * The layout is set first, because bindViews looks its views up inside it.
     */
    public ShoutCardDialog(@NonNull Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_shout_card);
        setupWindow();
        bindViews();
    }

    /**
     * A field stays null if dialog_shout_card has no view with that id.
     */
    private void bindViews() {
        inputView = findViewById(R.id.input_edit);
        titleView = findViewById(R.id.title_view);
        closeView = findViewById(R.id.close_view);
        sendView = findViewById(R.id.send_view);
    }

    /**
     * Sets the width to DisplayUtils.dpToPx(324) and lets the height wrap the content.
     */
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtils.dpToPx(324.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
