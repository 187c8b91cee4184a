package com.bralefen.utils;

import android.media.MediaActionSound;

/**
 * The shutter sound of the photo screen.
 */
public class SnapUtil {

    public void playSnapSound() {
        new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
    }
}
