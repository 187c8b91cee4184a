package com.bralefen.utils;

import android.media.MediaActionSound;

/**
 * The camera's shutter sound, played when a picture is taken.
 */
public class SnapUtil {

    public void playSnapSound() {
        MediaActionSound sound = new MediaActionSound();
        sound.play(MediaActionSound.SHUTTER_CLICK);
    }
}
