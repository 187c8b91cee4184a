package com.bralefen.main.liveroomkeybroaddialog;

import android.view.View;

/**
 * Told by a live room's comment input how high the keyboard and the emoji panel stand, so that
 * the room moves its views above them, and what the input does.
 */
public interface LiveRoomKeyBroadCallBack {

    /**
     * currentHeight is 0 once the keyboard is gone.
     */
    void onKeyboardHeightChanged(boolean canShowQuickWord, int currentHeight);

    void onPanelHeightChanged(boolean canShowQuickWord, int currentHeight);

    void onViewClick(View view);

    /**
     * The text in the input when it closes.
     */
    void onWordClick(String word);
}
