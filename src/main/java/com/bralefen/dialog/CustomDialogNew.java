/*
 * A two-button confirm dialog built in the constructor from R.layout.S with style R.style.cP,
 * which can tint both buttons with one highlight color. Setters store text and update the views.
 * An empty title or message hides that view, while empty button text is ignored. Clicking ok or
 * cancel calls the listener and then dismiss, which reports Trigger first. show swallows
 * exceptions. The back key does nothing unless it is enabled, and even then it only calls the
 * listener without closing the dialog.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bralefen.basecomponent.R;

public class CustomDialogNew extends Dialog implements
        android.view.View.OnClickListener {

    public TextView okButton;
    public TextView cancelButton;
    public TextView titleView;
    public TextView messageView;
    /** The ok button and the message under the names other screens use. */
    public TextView confirmButton, contentView;
    private Context context;
    private DismissListener dismissListener = null;

    /**
     * bindViews reads this once, during the constructor's initLayout, so changing it later has no
     * effect.
     */
    private boolean highlightButtons;

    private View dividerView;

    private String titleText;
    private String messageText;
    private String okText;
    private String cancelText;

    /**
     * Defaults to false, so back presses are consumed without closing the dialog or calling the
     * listener.
     */
    private boolean backPressEnabled = false;

    public CustomDialogNew(Context context) {
        super(context, R.style.cP);
        this.context = context;
        initLayout();
    }

    public CustomDialogNew(Context context, boolean highlightButtons) {
        super(context, R.style.cP);
        this.context = context;
        // This must be assigned before initLayout, because that is the only time bindViews reads
        // it.
        this.highlightButtons = highlightButtons;

        initLayout();
    }

    public void initLayout() {
        setContentView(R.layout.S);
        bindViews();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        //忽略显示弹框时抛出的异常
        try {
            // Any exception from the base show is caught and dropped, so the caller is not told
            // the dialog did not appear; showWithoutGuard lets the exception propagate instead.
            super.show();
        } catch (Exception e) {
        }
    }

    public void showWithoutGuard() {
        super.show();
    }

    public void bindViews() {
        okButton = (TextView) findViewById(R.id.cu);
        cancelButton = (TextView) findViewById(R.id.cr);
        titleView = (TextView) findViewById(R.id.cv);
        messageView = (TextView) findViewById(R.id.cs);
        // The aliases point at the same view objects, so a change made through either name affects
        // the same button or text.
        confirmButton = okButton;
        contentView = messageView;
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        dividerView = findViewById(R.id.aG);

        if (highlightButtons) {
            int highlightTextColor = getContext().getResources().getColor(R.color.bE);
            cancelButton.setTextColor(highlightTextColor);
            okButton.setTextColor(highlightTextColor);
        }

        // On the first bind the fields are null, so the title and message start hidden and the
        // buttons keep the layout's labels.
        setTitleText(titleText);
        setMessageText(messageText);
        setOkText(okText);
        setCancelText(cancelText);
    }

    public void setTitleText(String text) {
        if (titleView == null) {
            return;
        }
        this.titleText = text;
        titleView.setText(text);

        // Empty or null text hides the view; for example, setTitleText("") removes the title line.
        titleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(String text) {
        if (messageView == null) {
            return;
        }
        this.messageText = text;
        messageView.setText(text);

        messageView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setContentText(String text) {
        setMessageText(text);
    }

    public void setContent(String text) {
        setMessageText(text);
    }

    public void setMessageTextSize(float size) {
        if (messageView != null) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setCancelText(String text) {
        // Null or empty text is ignored and the previous label stays.
        if (!TextUtils.isEmpty(text)) {
            cancelText = text;
            cancelButton.setText(text);
        }
    }

    public void setOkText(String text) {
        if (!TextUtils.isEmpty(text)) {
            okText = text;
            okButton.setText(text);
        }
    }

    public void setConfirmText(String text) {
        setOkText(text);
    }

    public void setCancelButtonVisible(boolean visible) {
        setButtonsVisible(visible);
    }

    /**
     * Only the cancel button and the divider follow visible. The ok button gets the R.drawable.aN
     * background whether visible is true or false.
     */
    public void setButtonsVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        okButton.setBackgroundResource(R.drawable.aN);
        dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void dismiss() {
        if (dismissListener != null) {
            // Trigger runs with a null tag before the window closes.
            dismissListener.Trigger(null);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cu) {
            if (dismissListener != null) {
                dismissListener.onCLickOk();
            }
            dismiss();
        } else if (id == R.id.cr) {
            if (dismissListener != null) {
                dismissListener.onClickCancel();
            }
            dismiss();
        }
    }

    public void setBackPressEnabled(boolean enabled) {
        this.backPressEnabled = enabled;
    }

    public void setCancelOnBack(boolean enabled) {
        setBackPressEnabled(enabled);
    }

    @Override
    public void onBackPressed() {
        // When disabled, this returns before super.onBackPressed, so the back key does nothing.
        // When enabled it still skips super, so the listener must call dismiss itself if the
        // dialog should close.
        if (!backPressEnabled) {
            return;
        }
        if (dismissListener != null) {
            dismissListener.onBackPressed();
        }
    }

    /**
     * It is an abstract class so that onBackPressed can stay optional, with an empty default.
     */
    public abstract static class DismissListener {

        public abstract void Trigger(Object tag);

        public void onBackPressed() {
        }

        public abstract void onCLickOk();

        public abstract void onClickCancel();
    }

    /**
     * Sets fixed labels, "取消" for cancel and "确定" for ok, overriding any earlier button text.
     */
    public void setDefaultButtonTexts() {
        setCancelText("取消");
        setOkText("确定");
    }
}
