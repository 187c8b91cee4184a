/*
 * Shows a dialog at the bottom of the screen with three clickable views, for the account, cancel
 * and confirm, and forwards each click to a caller-supplied OnLogoutDialogListener. The click
 * handler never dismisses the dialog; closing it is left to the listener.
 */
package com.bralefen.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bralefen.R;
import com.bralefen.statistics.EventAgentWrapper;

public class LogoutDialog extends Dialog implements View.OnClickListener {

    private OnLogoutDialogListener listener;
    /**
     * Kept for the analytics event sent when the account view is clicked.
     */
    private Context context;

    public LogoutDialog(@NonNull Context context) {
        super(context, R.style.hf);
        this.context = context;

        init();
    }

    private void init() {
        setContentView(R.layout.dl);

        configureWindow();
        bindClicks();
    }

    private void configureWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Pins the window to the bottom edge and stretches it across the full width, while its
        // height follows the content.
        window.setGravity(Gravity.BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void bindClicks() {
        findViewById(R.id.TT).setOnClickListener(this);
        findViewById(R.id.Uy).setOnClickListener(this);
        findViewById(com.bralefen.baseui.R.id.eq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click is ignored, including the analytics event for the
        // account view.
        if (listener == null) {
            return;
        }
        int vId = v.getId();
        if (vId == R.id.TT) {
            // The event is logged before the listener is notified.
            EventAgentWrapper.onEvent(context, "my_account_number_click");
            listener.onAccountClick();
        } else if (vId == R.id.Uy) {
            listener.onCancelClick();
        } else if (vId == com.bralefen.baseui.R.id.eq) {
            listener.onConfirmClick();
        }
    }

    public void setListener(OnLogoutDialogListener listener) {
        this.listener = listener;
    }

    public interface OnLogoutDialogListener {
        void onAccountClick();

        void onCancelClick();

        void onConfirmClick();
    }
}
