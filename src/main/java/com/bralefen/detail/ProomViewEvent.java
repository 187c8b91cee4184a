package com.bralefen.detail;

/**
 * Posted on the UI bus when the server asks the party room to refresh its views.
 */
public class ProomViewEvent {
    public boolean needRefresh;
}
