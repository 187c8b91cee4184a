package com.bralefen.p2pvideo.view;

import android.content.Context;

import com.bralefen.dialog.CustomDialogNew;

/**
 * 一对一视频的确认弹窗：提示文字、确认与取消按钮文字，点击交给 OnClickListenerInterface
 */
public class ConfirmDialog extends CustomDialogNew {

    public interface OnClickListenerInterface {
        void onSure();

        void onCancel();
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setTexts(String message, String sureText, String cancelText) {
        setContent(message);
        setOkText(sureText);
        setCancelText(cancelText);
    }

    public void setListener(final OnClickListenerInterface listener) {
        setDismissListener(new DismissListener() {
            @Override
            public void Trigger(Object tag) {
            }

            @Override
            public void onCLickOk() {
                if (listener != null) {
                    listener.onSure();
                }
            }

            @Override
            public void onClickCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
