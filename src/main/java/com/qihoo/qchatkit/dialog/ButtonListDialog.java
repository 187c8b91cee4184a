package com.qihoo.qchatkit.dialog;

import android.content.Context;

/** Asks to confirm a deletion: "删除" runs the given action, "取消" closes the menu. */
public class ButtonListDialog {
    private final Context mContext;
    private ButtonListCenterDialog mDialog;

    public ButtonListDialog(Context context) {
        mContext = context;
    }

    public void show(Runnable onDelete) {
        mDialog = new ButtonListCenterDialog(mContext, new String[]{"删除", "取消"}, new Runnable[]{onDelete, null});
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
