/*
 * Modal dialog with an optional title, an editable content field, an optional word-count label and
 * sure/cancel buttons. Both buttons first notify the DismissListener with onSure or onCancel and
 * then close the dialog. The overridden dismiss sends onDismiss(null) before the window closes, so
 * a listener sees the button callback followed by onDismiss.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;

public class ApplyEnterGroupChatDialog extends Dialog implements View.OnClickListener {
    public EditText contentEdit;
    public TextView wordCountView;
    public TextView cancelView;
    public TextView sureView;
    public TextView titleView;
    private Context context;
    private DismissListener dismissListener = null;
    private String content;
    private String title;

    public ApplyEnterGroupChatDialog(Context context) {
        // The views exist only after setContentView, so initViews must follow it.
        super(context, R.style.CustomDialog);
        this.context = context;
        setContentView(R.layout.dialog_apply_enter_group_chat);
        initViews();
    }

    public void initViews() {
        sureView = (TextView) findViewById(R.id.tv_sure);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentEdit = (EditText) findViewById(R.id.tv_content);
        wordCountView = (TextView) findViewById(R.id.word_count);
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The title starts hidden; setTitle shows it only for non-empty text.
        titleView.setVisibility(View.GONE);
    }

    public void setTitle(String s) {
        this.title = s;
        if (titleView != null) {
            titleView.setText(s);
        }
        // An empty or null title hides the title view; any other text shows it.
        if (TextUtils.isEmpty(s)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (contentEdit != null) {
            contentEdit.setText(content);
        }
    }

    /**
     * Empty or null count text hides the label, so callers pass an empty string to hide it.
     */
    public void setWordCount(String wordcount) {
        if (wordCountView != null) {
            wordCountView.setText(wordcount);
        }
        if (TextUtils.isEmpty(wordcount)) {
            wordCountView.setVisibility(View.GONE);
        } else {
            wordCountView.setVisibility(View.VISIBLE);
        }
    }

    public void setCancelText(String s) {
        cancelView.setText(s);
    }

    public void setSureText(String s) {
        sureView.setText(s);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Also reached from both button handlers, so onDismiss arrives after onSure or onCancel; its
     * message argument is always null.
     */
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
        super.dismiss();
    }

    /**
     * Ids other than the two buttons fall through with no action.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.tv_sure:
                if (dismissListener != null) {
                    dismissListener.onSure();
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                if (dismissListener != null) {
                    dismissListener.onCancel();
                }
                dismiss();
                break;
        }
    }

    public static interface DismissListener {
        void onDismiss(Object message);

        void onSure();

        void onCancel();
    }
}
