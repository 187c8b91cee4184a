package com.bralefen.sunshine;

/**
 * 回调类
 */
public interface OnBindDialogListener {
    /**
     * Asks the host to show the bind-phone dialog; takes no arguments and returns nothing.
     */
    void showBindDialog();
}
