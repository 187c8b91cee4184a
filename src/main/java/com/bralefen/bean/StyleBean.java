package com.bralefen.bean;

/**
 * Event that switches the message list to another display style: type 0 or 1 is the list's
 * display mode.
 */
public class StyleBean {
    public int type;
}
