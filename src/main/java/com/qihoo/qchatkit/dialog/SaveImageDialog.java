/*
 * Presents a two-entry dialog in which tapping the content text counts as the confirm action and a
 * separate entry cancels; both are reported to a SaveDialogDismissListener. The layout is inflated
 * in the constructor and again by resetStyle, and each time init follows to bind the two views.
 * Taps leave the dialog open, so closing it is up to the listener.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

public class SaveImageDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private TextView tv_cancel, tv_content;
    private SaveDialogDismissListener saveDialogDismissListener;

    public SaveImageDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        resetStyle();
    }

    /**
     * 动态重设dialog的样式
     */
    public void resetStyle() {
        setContentView(R.layout.chat_save_image_dialog);
        init();
    }

    private void init() {
        tv_content = (TextView) findViewById(R.id.save_tv_content);
        tv_cancel = (TextView) findViewById(R.id.save_tv_single_cancel);
        // Both views share this dialog as their click handler, and onClick tells them apart by id.
        tv_cancel.setOnClickListener(this);
        tv_content.setOnClickListener(this);
    }


    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    public void setSaveDialogDismissListener(SaveDialogDismissListener saveDialogDismissListener) {
        this.saveDialogDismissListener = saveDialogDismissListener;
    }

    /**
     * onCLickOk fires for a tap on the content text and onClickCancel for the cancel entry;
     * onBackPressed is an optional hook.
     */
    public abstract static class SaveDialogDismissListener {
        public abstract void onCLickOk();

        public abstract void onClickCancel();

        public void onBackPressed() {
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.save_tv_single_cancel) {
            if (saveDialogDismissListener != null) {
                saveDialogDismissListener.onClickCancel();
            }
        } else if (id == R.id.save_tv_content) {
            if (saveDialogDismissListener != null) {
                saveDialogDismissListener.onCLickOk();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before the listener is told.
        super.onBackPressed();
        if (saveDialogDismissListener != null) {
            saveDialogDismissListener.onBackPressed();
        }
    }

}
