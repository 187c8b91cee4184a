package com.bralefen.main.pengpeng.callback;

/**
 * Told when the pengpeng messages change.
 */
public interface PengPengMsgListener {

    void onPengPengUpdate();

    void onPengPengRefresh();
}
