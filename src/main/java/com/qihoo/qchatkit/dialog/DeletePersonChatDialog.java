/*
 * Offers three selectable reasons and a cancel option in a dialog and forwards each tap to a
 * DeleteDialogDismissListener. The layout is inflated in the constructor, and resetStyle can
 * inflate it again, binding the four views and their click handler afresh. A tap never closes the
 * dialog by itself, so the listener decides when to dismiss, and without a listener a tap does
 * nothing.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

public class DeletePersonChatDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView delete_reason_one, delete_reason_two, delete_reason_three, delete_cancel;
    private DeleteDialogDismissListener deleteDialogDismissListener;

    public DeletePersonChatDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        resetStyle();
    }

    /**
     * 动态重设dialog的样式
     */
    public void resetStyle() {
        // Inflating again drops the old views, so init must follow to look up the new ones and
        // attach the click handler.
        setContentView(R.layout.chat_delete_dialog);
        init();
    }

    /**
     * The layout must contain all four ids, because each view found is used at once to register
     * the click handler.
     */
    private void init() {
        delete_reason_one = (TextView) findViewById(R.id.delete_reason_one);
        delete_reason_two = (TextView) findViewById(R.id.delete_reason_two);
        delete_reason_three = (TextView) findViewById(R.id.delete_reason_three);
        delete_cancel = (TextView) findViewById(R.id.delete_cancel);

        delete_reason_one.setOnClickListener(this);
        delete_reason_two.setOnClickListener(this);
        delete_reason_three.setOnClickListener(this);
        delete_cancel.setOnClickListener(this);
    }


    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public void show() {
        try {
            // Any exception from the framework is swallowed, so a failed show leaves the dialog
            // hidden and gives the caller no sign of it.
            super.show();
        } catch (Exception e) {

        }
    }

    public void setDeleteDialogDismissListener(DeleteDialogDismissListener deleteDialogDismissListener) {
        this.deleteDialogDismissListener = deleteDialogDismissListener;
    }

    /**
     * Subclasses must handle all four taps; onBackPressed is optional and empty by default.
     */
    public abstract static class DeleteDialogDismissListener {
        public abstract void onClickReasonOne();
        public abstract void onClickReasonTwo();
        public abstract void onClickReasonThree();
        public abstract void onClickCancel();
        public void onBackPressed() {
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * No branch calls dismiss, so the dialog stays on screen after a tap until the listener closes
     * it.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.delete_reason_one) {
            if (deleteDialogDismissListener != null) {
                deleteDialogDismissListener.onClickReasonOne();
            }
        } else if (id == R.id.delete_reason_two) {
            if (deleteDialogDismissListener != null) {
                deleteDialogDismissListener.onClickReasonTwo();
            }
        } else if (id == R.id.delete_reason_three) {
            if (deleteDialogDismissListener != null) {
                deleteDialogDismissListener.onClickReasonThree();
            }
        } else if (id == R.id.delete_cancel) {
            if (deleteDialogDismissListener != null) {
                deleteDialogDismissListener.onClickCancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first and the listener is told afterwards, so a
        // cancelable dialog may already be closing when the listener hears of it.
        super.onBackPressed();
        if (deleteDialogDismissListener != null) {
            deleteDialogDismissListener.onBackPressed();
        }
    }
}
