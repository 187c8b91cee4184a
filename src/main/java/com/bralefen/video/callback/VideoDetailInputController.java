/*
 * Adds showing, hiding and resetting of the input to the callback; VideoDetailInputDialog
 * implements it.
 */
package com.bralefen.video.callback;

public interface VideoDetailInputController extends VideoDetailInputCallback {

    void showWithFocus();

    void showWithKeyboard();

    void hideInput();

    void resetInput();

    void resetSendButton();

    void show();

    boolean isShowing();
}
