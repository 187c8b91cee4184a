/*
 * Small input dialog that trims the typed room password. An empty result is rejected with a toast;
 * otherwise the password goes to the callback and the dialog closes.
 */
package com.bralefen.secretlive;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

public class SecretLivePasswordDialog extends Dialog implements View.OnClickListener {
    private Context context = null;
    private PasswordInputCallBack callBack = null;

    private TextView sureView;
    private TextView cancelView;
    private EditText passwordEdit;

    public SecretLivePasswordDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        setContentView(R.layout.popup_secret_passwrod_input);
        bindViews();
    }

    /**
     * Must run after setContentView, as the constructor does, or the lookups find no views.
     */
    public void bindViews() {
        sureView = (TextView) findViewById(R.id.tv_sure);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        passwordEdit = (EditText) findViewById(R.id.edit_password);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Trimmed, so input made only of spaces counts as empty. For example, "  ab " is
                // passed on as "ab".
                String psw = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(psw)) {
                    ToastUtils.showToast(BaseApplication.getContext(),
                            StringUtils.getString(R.string.secretlive_enter_psw));
                    // Returns without dismissing, so the dialog stays open for the user to fix the
                    // entry.
                    return;
                }

                if (callBack != null) {
                    callBack.onPasswordInput(psw);
                }

                // Closes whether or not a callback is set.
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public void setCallBack(PasswordInputCallBack callBack) {
        this.callBack = callBack;
    }

    public interface PasswordInputCallBack {
        void onPasswordInput(String psw);
    }
}
