package com.bralefen.sunshine;

/**
 * 回调类
 */
public interface OnBindDialogListener {
    /**
     * Asks the host to show the bind-phone dialog; takes no arguments and returns nothing.
     */
    void showBindDialog();

    void dismissBindDialog();

    /** The bind's outcome, with the server's message. */
    void onBindResult(int result, String msg);
}
