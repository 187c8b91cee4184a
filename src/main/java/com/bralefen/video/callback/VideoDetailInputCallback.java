/*
 * Gives read and write access to a comment input: send state, text, hint, button label and
 * visibility.
 */
package com.bralefen.video.callback;

public interface VideoDetailInputCallback {
    boolean isSendEnabled();

    String getEditText();

    void setEditTextHintText(String text);

    void setSendButtonText(String text);

    void setEditTextText(String text);

    boolean isInputVisible();
}
