package com.bralefen.dialog;

import android.content.Context;

/**
 * CustomDialogNew with builder-style names for its texts and per-button backgrounds and text
 * colours. Button pairs are given ok first, then cancel.
 */
public class CustomDialogV2 extends CustomDialogNew {

    public abstract static class DismissListener extends CustomDialogNew.DismissListener {
    }

    public CustomDialogV2(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title == null ? null : title.toString());
    }

    public void setContent(String content) {
        setMessageText(content);
    }

    public void setConfirmText(String text) {
        setOkText(text);
    }

    public void setPositiveText(String text) {
        setOkText(text);
    }

    public void setNegativeText(String text) {
        setCancelText(text);
    }

    public void setButtonBackgrounds(int okBackground, int cancelBackground) {
        okButton.setBackgroundResource(okBackground);
        cancelButton.setBackgroundResource(cancelBackground);
    }

    public void setButtonTextColors(int okColor, int cancelColor) {
        okButton.setTextColor(okColor);
        cancelButton.setTextColor(cancelColor);
    }
}
