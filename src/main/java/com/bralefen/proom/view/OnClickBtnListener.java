package com.bralefen.proom.view;

/**
 * The buttons and the checkbox of a confirm dialog.
 */
public interface OnClickBtnListener {
    void onClickOk();

    void onClickCheck(boolean isCheck);

    void onClickCancel();
}
