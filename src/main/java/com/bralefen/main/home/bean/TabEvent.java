package com.bralefen.main.home.bean;

/**
 * Asks the home screen to switch tabs; eventType says which.
 */
public class TabEvent {
    public int eventType;

    public TabEvent(int eventType) {
        this.eventType = eventType;
    }
}
