/*
 * Shows a confirm/cancel dialog with a title, a message and a checkbox, and tells its listener
 * whether the box was checked along with each button choice. Both constructors inflate the layout
 * and bind the views at once, so the setters can be used right after construction. A confirm or
 * cancel click reports the checked state to the listener and then dismisses. Every dismiss,
 * including one caused by a back press on a cancelable dialog, calls onDismiss before the window
 * closes.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.utils.DisplayUtils;

/**
 * 包含“不再显示当前信息”的Dialog
 */
public class CustomDialogWithNotShowAgain extends Dialog implements android.view.View.OnClickListener {
    public TextView messageView;
    public TextView confirmButton;
    public TextView titleView;
    public TextView cancelButton;
    public CheckBox checkBox;
    private Context context;
    private String titleText;
    private String messageText;
    private String confirmText;
    private String cancelText;
    private boolean highlighted;
    private DismissListener dismissListener = null;

    public CustomDialogWithNotShowAgain(Context context) {
        super(context, R.style.cT);
        this.context = context;
        initView();
    }

    public CustomDialogWithNotShowAgain(Context context, boolean highlighted) {
        super(context, R.style.cT);
        this.context = context;
        // Set before initView so that bindViews sees it and recolors both buttons.
        this.highlighted = highlighted;
        initView();
    }

    public void initView() {
        setContentView(R.layout.af);
        bindViews();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        // Any exception thrown while showing is dropped, which leaves the dialog unshown with no
        // error; showDirectly lets such exceptions reach the caller.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    public void showDirectly() {
        super.show();
    }

    public void bindViews() {
        confirmButton = (TextView) findViewById(R.id.eX);
        cancelButton = (TextView) findViewById(R.id.eT);
        titleView = (TextView) findViewById(R.id.eZ);
        messageView = (TextView) findViewById(R.id.eU);
        checkBox = (CheckBox) findViewById(R.id.at);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (highlighted) {
            cancelButton.setTextColor(getContext().getResources().getColor(R.color.cV));
            confirmButton.setTextColor(getContext().getResources().getColor(R.color.cV));
        }
        // During construction these fields are still null, so the title and message views start
        // hidden. The button labels keep the text from the layout because the button setters
        // ignore empty values.
        setTitleText(titleText);
        setMessageText(messageText);
        setConfirmText(confirmText);
        setCancelText(cancelText);
    }

    public void setTitleText(String txt) {
        if (titleView == null) {
            return;
        }
        titleText = txt;
        titleView.setText(titleText);
        // GONE removes an empty title from the layout, so no blank space is left for it.
        titleView.setVisibility(TextUtils.isEmpty(txt) ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(String txt) {
        if (messageView == null) {
            return;
        }
        messageText = txt;
        messageView.setText(messageText);
        messageView.setVisibility(TextUtils.isEmpty(txt) ? View.GONE : View.VISIBLE);
    }

    public void setMessageGravity(int gravity) {
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
    }

    public void setCheckBoxGravity(int gravity) {
        if (checkBox != null) {
            checkBox.setGravity(gravity);
        }
        // The checkbox's parent must be a LinearLayout because its params are cast. Whatever
        // gravity was passed, the checkbox is then pinned left with a 22 dp margin converted to
        // pixels.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
        lp.gravity = Gravity.LEFT;
        lp.leftMargin = DisplayUtils.dip2px(22.0F);
        checkBox.setLayoutParams(lp);
    }

    public void setMessageTextSize(float size) {
        if (messageView != null) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setCancelText(String cancel) {
        // A null or empty label is ignored, so the previous label stays.
        if (TextUtils.isEmpty(cancel)) {
            return;
        }
        cancelText = cancel;
        cancelButton.setText(cancelText);
    }

    public void setConfirmText(String confirm) {
        if (TextUtils.isEmpty(confirm)) {
            return;
        }
        confirmText = confirm;
        confirmButton.setText(confirmText);
    }

    public void setCheckBoxText(String confirm) {
        if (TextUtils.isEmpty(confirm) || checkBox == null) {
            return;
        }
        checkBox.setText(confirm);
    }

    public void setCheckBoxChecked(boolean isChecked) {
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
    }

    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setCheckBoxVisible(int visible) {
        checkBox.setVisibility(visible);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void dismiss() {
        // The listener is told before the window closes, and it receives null as its argument.
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A confirm click calls onConfirm and then, through dismiss, onDismiss; a cancel click
        // does the same with onCancel.
        if (id == R.id.eX) {
            if (dismissListener != null) {
                dismissListener.onConfirm(checkBox.isChecked());
            }
            dismiss();
        } else if (id == R.id.eT) {
            if (dismissListener != null) {
                dismissListener.onCancel(checkBox.isChecked());
            }
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // On a cancelable dialog the base handling cancels, and cancel calls the overridden
        // dismiss, so onDismiss fires before onBackPressed3.
        super.onBackPressed();
        if (dismissListener != null) {
            dismissListener.onBackPressed3(checkBox.isChecked());
        }
    }

    public abstract static class DismissListener {
        public abstract void onDismiss(Object object);

        public abstract void onConfirm(boolean isChecked);

        public abstract void onCancel(boolean isChecked);

        /**
         * Empty by default, so a subclass overrides it only when it needs the back event.
         */
        public void onBackPressed3(boolean isChecked) {

        }
    }

    /**
     * Sets fixed default labels on the cancel and confirm buttons.
     */
    public void setDefaultTexts() {
        setCancelText("\u53d6\u6d88");
        setConfirmText("\u786e\u5b9a");
    }

}
