/*
 * Shows a dialog built from layout ej and routes its two clicks: the ss view dismisses it, while
 * the fi view hands the dialog to an optional confirm listener. That path does not dismiss, so the
 * listener alone decides what happens next.
 */
package com.bralefen.firstcharge.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.firstcharge.bean.FirstChargeBean;

/**
 * 首充成功弹窗
 */
public class FirstChargeSuccessDialog extends CustomBaseDialog {

    private OnConfirmListener confirmListener;

    public FirstChargeSuccessDialog(Context context) {
        super(context);
        // The content view must be set before bindClickListeners runs, because findViewById only
        // searches inside it.
        setContentView(R.layout.ej);
        bindClickListeners();
    }

    private void bindClickListeners() {
        ((ImageView) findViewById(R.id.ss)).setOnClickListener(this);
        ((Button) findViewById(R.id.fi)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ss:
                this.dismiss();
                break;
            case R.id.fi:
                // With no listener set, a click on fi does nothing and the dialog stays open.
                if (null != confirmListener) {
                    confirmListener.onConfirm(this);
                }
                break;
        }
    }

    public void setData(FirstChargeBean bean) {
        //首充成功
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);
    }
}
