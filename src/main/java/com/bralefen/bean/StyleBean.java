package com.bralefen.bean;

/**
 * Event telling the pages of a change of display style; type 0 and 1 are the two display modes
 * that the message list shows.
 */
public class StyleBean {
    public int type;
}
