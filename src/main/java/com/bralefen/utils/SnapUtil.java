package com.bralefen.utils;

import android.media.MediaActionSound;

/**
 * The shutter sound of the photo screen.
 */
public class SnapUtil {

    private static final MediaActionSound SNAP_SOUND = new MediaActionSound();

    public void playSnapSound() {
        SNAP_SOUND.play(MediaActionSound.SHUTTER_CLICK);
    }
}
