package com.qihoo.qchatkit.appintf.common;

/** An app action that answers later, through mActionListener. */
public abstract class AppCommonAsyncAction extends AppCommonAction {
    protected AppCommonAsyncActionListener mActionListener;

    public void setActionListener(AppCommonAsyncActionListener listener) {
        mActionListener = listener;
    }
}
