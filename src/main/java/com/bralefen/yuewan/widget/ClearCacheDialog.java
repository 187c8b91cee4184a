/*
 * A confirm dialog asking whether to clear all cached files, sized to its content. The constructor
 * builds the whole dialog and show displays it. A tap on confirm calls clickConfirm and then
 * closes; cancel only closes.
 */
package com.bralefen.yuewan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;

public class ClearCacheDialog {

    private Context context;
    /**
     * Read only when confirm is tapped, so setClickListener must run before the user can tap it.
     */
    private OnDialogClickListener clickListener;
    private Dialog dialog;
    private TextView contentTv;

    public ClearCacheDialog(Context context) {
        this.context = context;
        init(context);
    }

    private void init(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.jQ, null);
        contentTv = view.findViewById(R.id.kl);
        TextView confirmTv = view.findViewById(R.id.kk);
        TextView cancelTv = view.findViewById(R.id.kh);
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(R.color.fF);
        dialog.setContentView(view);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, while the dialog is still showing.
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
        // Width and height wrap the content instead of keeping the window's default size.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        contentTv.setText("是否要清除全部缓存文件？");
    }

    public void show() {
        dialog.show();
    }

    public void setClickListener(OnDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnDialogClickListener {
        void clickConfirm();
    }
}
