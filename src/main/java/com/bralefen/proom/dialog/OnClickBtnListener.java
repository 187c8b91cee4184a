package com.bralefen.proom.dialog;

/**
 * The ok and cancel buttons of a tips dialog.
 */
public interface OnClickBtnListener {
    void onClickOk();

    void onClickCancel();
}
