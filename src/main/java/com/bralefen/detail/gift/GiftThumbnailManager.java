package com.bralefen.detail.gift;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Gift thumbnails kept for a room's gift animations, by gift id. A room that closes clears them.
 */
public class GiftThumbnailManager {

    private static final GiftThumbnailManager instance = new GiftThumbnailManager();

    private final Map<String, Bitmap> thumbnails = new HashMap<>();

    private GiftThumbnailManager() {
    }

    public static GiftThumbnailManager getInstance() {
        return instance;
    }

    public synchronized void clear() {
        thumbnails.clear();
    }
}
