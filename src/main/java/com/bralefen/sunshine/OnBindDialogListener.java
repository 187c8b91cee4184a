package com.bralefen.sunshine;

/**
 * 回调类
 */
public interface OnBindDialogListener {
    /**
     * Both callbacks take no arguments and return nothing.
     */
    void onBindStart();

    void onBindEnd();
}
