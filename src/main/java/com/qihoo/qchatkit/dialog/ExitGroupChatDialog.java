/*
 * Asks the user to confirm or cancel, shows a message body, and passes each button tap to an
 * ExitDialogDismissListener. The layout is built in the constructor, so setContent and
 * setContentSize work before show, and resetStyle builds it again and binds both buttons to the
 * new views. Taps never dismiss the dialog; the listener has to close it, and a back press reaches
 * the listener after the default handling.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

public class ExitGroupChatDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView tv_confirm, tv_cancel, tv_content;
    private String content;
    private ExitDialogDismissListener exitDialogDismissListener;
    public ExitGroupChatDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        resetStyle();
    }

    /**
     * 动态重设dialog的样式
     */
    public void resetStyle() {
        setContentView(R.layout.chat_group_dialog_exit);
        // Must follow the inflation so that the new views are found and receive the click handler.
        init();
    }

    private void init() {
        tv_content = (TextView) findViewById(R.id.exit_tv_content);
        tv_confirm = (TextView) findViewById(R.id.exit_tv_single_confirm);
        tv_cancel = (TextView) findViewById(R.id.exit_tv_single_cancel);
        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    /**
     * Writes straight into the current message view; after a resetStyle the new view shows the
     * layout's own text until this is called again.
     */
    public void setContent(String content) {
        this.content = content;
        if (tv_content != null) {
            tv_content.setText(content);
        }
    }

    /**
     * The size is in sp, so it scales with the user's font setting; for example, 16 matches a 16sp
     * value in a layout.
     */
    public void setContentSize(float size) {
        if (tv_content != null) {
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setExitDialogDismissListener(ExitDialogDismissListener exitDialogDismissListener) {
        this.exitDialogDismissListener = exitDialogDismissListener;
    }

    public abstract static class ExitDialogDismissListener {
        public abstract void onCLickOk();
        public abstract void onClickCancel();
        public void onBackPressed() {
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only the two buttons are registered, so no other view reaches this method; without a
     * listener, taps are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.exit_tv_single_confirm) {
            if (exitDialogDismissListener != null) {
                exitDialogDismissListener.onCLickOk();
            }
        } else if (id == R.id.exit_tv_single_cancel) {
            if (exitDialogDismissListener != null) {
                exitDialogDismissListener.onClickCancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (exitDialogDismissListener != null) {
            exitDialogDismissListener.onBackPressed();
        }
    }
}
