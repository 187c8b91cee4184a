package com.bralefen.yuewan.bean.eventmessage;

/**
 * Posted to close the live room's "more" menu.
 */
public class CloseLiveMoreDialogBean {
    public boolean close;

    public CloseLiveMoreDialogBean(boolean close) {
        this.close = close;
    }
}
