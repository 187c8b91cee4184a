/*
 * Callbacks that a comment input panel reports to its owner: send attempts, closing, dismissal,
 * keyboard height changes and view clicks.
 */
package com.bralefen.main.keybroaddialog;

import android.view.View;

public interface CommentKeyBroadCallBack {
    public boolean onSendText(String text);

    public void onInputClosed(String text);

    public void onInputDismissed(String text);

    void onKeyBroadStateChanged(boolean show, int keybroadHeight);

    void onViewClicked(View view);
}
