package com.bralefen.main.message;

import android.content.Context;

import com.bralefen.dialog.CustomDialogNew;

/**
 * Asks whether to delete a message, on a long press of its row.
 */
public class MessageDialogManager {

    private final Context context;

    public MessageDialogManager(Context context) {
        this.context = context;
    }

    public void show(final ButtonClickListener listener) {
        CustomDialogNew dialog = new CustomDialogNew(context);
        dialog.setMessageText("确定删除这条消息吗？");
        dialog.setOkText("删除");
        dialog.setCancelText("取消");
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object tag) {
            }

            @Override
            public void onCLickOk() {
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }

            @Override
            public void onClickCancel() {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        dialog.show();
    }

    public interface ButtonClickListener {
        void onConfirmClick();

        void onCancelClick();
    }
}
