/*
 * One-method callback whose onClose takes no arguments and returns nothing.
 */
package com.bralefen.imchat.ui.onclicklistener;

public interface CloseListener {
    void onClose();
}
