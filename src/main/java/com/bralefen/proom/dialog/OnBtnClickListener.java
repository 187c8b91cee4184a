package com.bralefen.proom.dialog;

/**
 * The confirm and cancel buttons of a dialog.
 */
public interface OnBtnClickListener {
    void onConfirm();

    void onCancel();
}
