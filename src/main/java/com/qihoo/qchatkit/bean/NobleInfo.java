package com.qihoo.qchatkit.bean;

import android.graphics.drawable.Drawable;

/** A noble's chat bubble: the noble id and the bubble drawn behind received and sent text. */
public class NobleInfo {
    private final String nobleId;
    private final Drawable leftTextBg;
    private final Drawable rightTextBg;

    public NobleInfo(String nobleId, Drawable leftTextBg, Drawable rightTextBg) {
        this.nobleId = nobleId;
        this.leftTextBg = leftTextBg;
        this.rightTextBg = rightTextBg;
    }

    public String getNobleId() { return nobleId; }
    public Drawable getLeftTextBg() { return leftTextBg; }
    public Drawable getRightTextBg() { return rightTextBg; }
}
