/*
 * Stores one int mic state; isLinkApply is true only for 23 and isLinkStart only for 21, so 0, the
 * unset default, makes both false.
 */
package com.bralefen.yuewan.bean;

public class PRoomMicStateBean {
    private int micState;

    public int getMicState() {
        return micState;
    }

    public void setMicState(int micState) {
        this.micState = micState;
    }

    public boolean isLinkApply() {
        return micState == 23;
    }

    public boolean isLinkStart() {
        return micState == 21;
    }
}
