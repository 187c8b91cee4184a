package com.bralefen.teenager;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.bralefen.R;
import com.bralefen.yuewan.view.dialog.CenterDialog;

/**
 * Asks for the 4-digit teen mode password. Confirm hands a 4-digit entry to onInputComplete and
 * anything else to onInputError; the close button, hidden for a forced dialog, calls onClose.
 */
public class TeenagerPasswordDialog implements View.OnClickListener {

    private static final int PASSWORD_LENGTH = 4;

    public interface OnInputPswListener {
        void onInputComplete(String password);

        void onInputError(String psw);

        void onClose();
    }

    private final OnInputPswListener listener;
    private CenterDialog dialog;
    private EditText input;
    private String title = "";
    private String content = "";
    private String confirm = "";
    private boolean forceShow = false;
    private boolean showing = false;

    public TeenagerPasswordDialog(FragmentActivity activity, OnInputPswListener listener) {
        this.listener = listener;
        dialog = CenterDialog.create(activity.getSupportFragmentManager());
        dialog.setLayoutRes(R.layout.dialog_teenager_password);
        dialog.setViewListener(new CenterDialog.ViewListener() {
            @Override
            public void bindView(View v) {
                ((TextView) v.findViewById(R.id.teen_psw_title)).setText(title);
                ((TextView) v.findViewById(R.id.teen_psw_content)).setText(content);
                TextView confirmView = v.findViewById(R.id.teen_psw_confirm);
                confirmView.setText(confirm);
                confirmView.setOnClickListener(TeenagerPasswordDialog.this);
                View close = v.findViewById(R.id.teen_psw_close);
                close.setVisibility(forceShow ? View.GONE : View.VISIBLE);
                close.setOnClickListener(TeenagerPasswordDialog.this);
                input = v.findViewById(R.id.teen_psw_input);
            }
        });
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setContentText(String content) {
        this.content = content;
    }

    public void setConfirmText(String confirm) {
        this.confirm = confirm;
    }

    /**
     * A forced dialog has no close button and stays on a tap outside.
     */
    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public void showDialog() {
        dialog.setCancelOutside(!forceShow);
        dialog.show();
        showing = true;
    }

    public boolean isDialogShowing() {
        return showing;
    }

    public void dismissDialog() {
        showing = false;
        dialog.dismiss();
    }

    public void clearInput() {
        if (input != null) {
            input.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.teen_psw_close) {
            dismissDialog();
            listener.onClose();
            return;
        }
        String password = input == null ? "" : input.getText().toString();
        if (password.length() == PASSWORD_LENGTH) {
            listener.onInputComplete(password);
        } else {
            listener.onInputError(password);
        }
    }
}
