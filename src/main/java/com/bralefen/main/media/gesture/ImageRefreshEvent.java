package com.bralefen.main.media.gesture;

/**
 * Payload of a page refresh in the image viewer: shouldFinish closes the viewer from that page,
 * shouldIgnore keeps the page as it is.
 */
public class ImageRefreshEvent {
    public boolean shouldFinish;
    public boolean shouldIgnore;
}
