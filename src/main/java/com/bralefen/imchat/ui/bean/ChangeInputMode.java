/*
 * Holds the chosen input mode, 0 until set.
 */
package com.bralefen.imchat.ui.bean;

public class ChangeInputMode {

    public int mode = 0;

    public static final int MODE_VOICE = 1;
    public static final int MODE_TEXT = 2;

}
