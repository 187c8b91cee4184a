/*
 * Input dialog that shows an anchor's avatar and verified name above a text field, with sure and
 * cancel buttons reported to an abstract DismissListener. The sure button is enabled only while
 * the field holds text, and it only calls onSure, leaving closing to the listener. Cancel calls
 * onCancel and closes. Every close through dismiss sends onDismiss(null) first, and the soft
 * keyboard is hidden on button clicks and on cancel.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.Utils;

public class CustomVideoDialog extends Dialog implements View.OnClickListener {
    public EditText editText;
    public TextView cancelView;
    public TextView sureView;
    public TextView titleView;
    public TextView tipView;

    private SimpleDraweeView avatarView;
    private TextView usernameView;
    private DismissListener dismissListener = null;
    private AuchorBean anchor;

    public CustomVideoDialog(Context context) {
        super(context, R.style.CustomDialog);
        initLayout();
    }

    /**
     * useHighlight must be assigned before initLayout, because initViews reads it to tint both
     * buttons.
     */
    public CustomVideoDialog(Context context, boolean useHighlight) {
        super(context, R.style.CustomDialog);
        this.useHighlight = useHighlight;
        initLayout();
    }

    public void initLayout() {
        setContentView(R.layout.dialog_common_video);
        initViews();
    }

    public void setCanceledOnTouchOutside(boolean isCancel) {
        super.setCanceledOnTouchOutside(isCancel);
    }

    /**
     * A null anchor is ignored, and whatever was shown before stays.
     */
    public void setAnchor(AuchorBean auchorBean) {
        if (auchorBean == null)
            return;
        anchor = auchorBean;
        FrescoImageLoader.getInstance().loadImage(avatarView, anchor.avatar);
        usernameView.setText(anchor.getVerifiedName());
    }

    /**
     * Any exception thrown while showing is discarded, and the dialog stays unshown.
     */
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    public void initViews() {
        sureView = (TextView) findViewById(R.id.tv_sure);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        avatarView = (SimpleDraweeView) findViewById(R.id.video_dialog_usericon);
        usernameView = (TextView) findViewById(R.id.video_dialog_username);
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.video_dialog_edit);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                // Toggled on every edit, so the button state follows the field after each change;
                // until the first edit, its state comes from the layout.
                if (!TextUtils.isEmpty(text)) {
                    sureView.setEnabled(true);
                } else {
                    sureView.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        if (useHighlight) {
            int highlightColor = getContext().getResources().getColor(R.color.text_pink_bingbing);
            cancelView.setTextColor(highlightColor);
            sureView.setTextColor(highlightColor);
        }
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Utils.hideSoftInput(CustomVideoDialog.this.editText);
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Returns null only before the views are bound; otherwise it returns the current text, which
     * may be empty.
     */
    public String getInputText() {
        if (editText != null) {
            return editText.getText().toString();
        }
        return null;
    }

    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
        super.dismiss();
    }

    public void onClick(View v) {
        Utils.hideSoftInput(editText);
        switch (v.getId()) {
            // Sure does not dismiss the dialog; the listener decides whether to call dismiss,
            // typically after reading getInputText.
            case R.id.tv_sure:
                if (dismissListener != null) {
                    dismissListener.onSure();
                }
                break;
            case R.id.tv_cancel:
                if (dismissListener != null) {
                    dismissListener.onCancel();
                }
                dismiss();
                break;
        }
    }

    /**
     * Read by initViews; it stays false unless the two-argument constructor sets it.
     */
    private boolean useHighlight;

    public static abstract class DismissListener {
        public abstract void onDismiss(Object message);

        public abstract void onSure();

        public abstract void onCancel();

        /**
         * Optional hook with an empty default, unlike the three abstract callbacks.
         */
        public void onBack() {

        }
    }

    /**
     * The listener hears onBack after the framework's back handling, which cancels the dialog when
     * it is cancelable.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (dismissListener != null) {
            dismissListener.onBack();
        }
    }
}
