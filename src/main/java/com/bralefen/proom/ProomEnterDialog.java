/*
 * Shows a confirm/cancel prompt with an optional message and a tappable "don't remind" toggle.
 * When the toggle is on, confirming records the current time for the current user through
 * DynamicEnterDialog.putNotTipTime. It then calls the listener's onCLickOk and dismisses. Any
 * dismiss call made before confirming calls onClickCancel instead.
 */
package com.bralefen.proom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.dynamic.stream.DynamicEnterDialog;

public class ProomEnterDialog extends Dialog implements View.OnClickListener {
    private ImageView checkBox;
    public TextView confirmView;
    public TextView cancelView;
    private String mTitle;
    private String mSubtitle;
    private String mHint;
    /**
     * Set before dismiss on confirm so the same close does not also report a cancel. It is never
     * reset, so later dismisses stay silent.
     */
    private boolean confirmed;
    private CustomDialogNew.DismissListener dismissListener = null;

    /**
     * Starts on, so confirming without touching the toggle still records the not-tip time.
     */
    private boolean tipEnabled = true;

    private boolean dismissHandled = false;
    public TextView messageView;
    private String message;

    public ProomEnterDialog(Context context) {
        super(context, R.style.da);
        initLayout();
    }

    public void initLayout() {
        setContentView(R.layout.cS);
        initViews();
    }


    /**
     * Exceptions from showing the window are swallowed, so a failed show leaves the dialog hidden
     * instead of crashing the caller.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    public void initViews() {
        confirmView = (TextView) findViewById(R.id.Vc);
        cancelView = (TextView) findViewById(com.bralefen.baseui.R.id.eq);
        messageView = (TextView) findViewById(com.bralefen.baseui.R.id.er);
        checkBox = (ImageView) findViewById(R.id.MU);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        findViewById(R.id.Sk).setOnClickListener(this);
        // message is still null during construction, so this call hides the message view until
        // setMessage is called with text.
        setMessage(message);
        cancelView.setText("取消");
        confirmView.setText("确定");
    }

    public void setMessage(String message) {
        // The call is ignored, and the message is not stored, until the views are bound.
        if (messageView == null) {
            return;
        }
        this.message = message;
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setDismissListener(CustomDialogNew.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (!confirmed) {
            if (dismissListener != null) {
                dismissListener.onClickCancel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Vc) {
            if (tipEnabled) {
                //记录不再提示的时间
                DynamicEnterDialog.putNotTipTime(UserUtils.getUserId(), System.currentTimeMillis());
            }
            confirmed = true;
            if (dismissListener != null) {
                dismissListener.onCLickOk();
            }
            dismiss();

        } else if (id == com.bralefen.baseui.R.id.eq) {
            // confirmed is still false here, so dismiss reports onClickCancel.
            dismiss();
        } else if (id == R.id.Sk) {
            // Each tap flips tipEnabled and swaps the checkbox image between he and hd to match.
            if (tipEnabled) {
                tipEnabled = false;
                checkBox.setImageResource(R.drawable.he);
            } else {
                tipEnabled = true;
                checkBox.setImageResource(R.drawable.hd);
            }
        }
    }

    public void setDismissHandled(boolean handled) {
        dismissHandled = handled;
    }

}
