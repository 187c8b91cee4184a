package com.bralefen.keybroad.keybroaddriver;

import android.view.View;

/**
 * Events of a KeyBroadMatchingSupporterLayout: the soft keyboard shown or hidden, a switchable
 * panel shown or hidden (heights in pixels, 0 when hidden), and a click on a panel's toggle.
 */
public interface KeyBroadListener {

    void onKeyBroadStateChanged(boolean visible, int keyBroadHeight);

    void onMenuStateChanged(boolean visible, int menuHeight);

    void onViewClick(View view);
}
