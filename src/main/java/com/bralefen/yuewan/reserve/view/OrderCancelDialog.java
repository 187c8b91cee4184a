/*
 * Wraps a plain Dialog that asks the user to confirm cancelling an order. The view is inflated and
 * wired once in the constructor, and show() only displays it. The confirm button calls the
 * listener and then dismisses, while the cancel button only dismisses.
 */
package com.bralefen.yuewan.reserve.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;

public class OrderCancelDialog {
    private Context context;
    public Dialog dialog;
    private TextView contentTv;
    private OnDialogClickListener clickListener;

    public OrderCancelDialog(Context context) {
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.jQ, null);
        contentTv = (TextView) view.findViewById(R.id.kl);
        TextView confirmTv = view.findViewById(R.id.kk);
        TextView cancelTv = view.findViewById(R.id.kh);
        dialog = new Dialog(context);
        // The window background is replaced with a color resource, so the inflated layout is drawn
        // over that color and not over the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(R.color.fF);
        dialog.setContentView(view);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so setClickListener must be called
                // before the user can tap confirm.
                clickListener.clickConfirm();
                dialog.dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // This is only the default prompt; setContextText can replace it at any time, before or
        // after show().
        contentTv.setText("大神马上就来接单了，确定要取消订单吗？");
    }

    public void show() {
        dialog.show();
    }

    public void setContextText(String contextText) {
        contentTv.setText(contextText);
    }

    public void setClickListener(OnDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnDialogClickListener {
        void clickConfirm();
    }
}
