/*
 * LiveLinkView implements these to switch between its loading, failed, success and status-code
 * display states.
 */
package com.prinono.zego.linkapp.callback;

public interface LiveLinkViewCallback {
    void onStatusChangedWithText(int state, String statusText);
    void showLoading();
    void showPrepareFailed();
    void showUnavailable();
    void showSuccess();
    void onStatusChanged(int state);
}
