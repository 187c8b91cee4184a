package com.bralefen.h5Dialog;

import android.text.TextUtils;

/**
 * Knows whether an H5 game page is open: while one is, room H5 messages give way to it.
 */
public class H5PropertyManager {

    private static final String PAGE_GAME = "game";
    private static final H5PropertyManager INSTANCE = new H5PropertyManager();

    private boolean gamePage;

    public static H5PropertyManager getInstance() {
        return INSTANCE;
    }

    public void setGamePage(boolean gamePage) {
        this.gamePage = gamePage;
    }

    public boolean hasPriorDialog() {
        return gamePage;
    }

    public void onPageDestroy(String pageProperty) {
        if (TextUtils.equals(pageProperty, PAGE_GAME)) {
            gamePage = false;
        }
    }
}
