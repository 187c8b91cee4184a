/*
 * Keeps the width and height of videos keyed by URI in an ArrayMap, ignores empty URIs, and caps
 * the map at 100 entries. getCachedValue returns only the width, or 0 for an unknown URI.
 */
package com.bralefen.main.media.player;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

public class VideoInfoManager {

    private ArrayMap<String, VideoData> cache = new ArrayMap<String, VideoData>();

    public void put(String uri, int videoWidth, int videoHeight) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        VideoData data = new VideoData();
        data.width = videoWidth;
        data.height = videoHeight;
        cache.put(uri, data);
        // ArrayMap orders its entries by key hash, so removeAt(0) drops the entry with the lowest
        // hash rather than the oldest one.
        if (cache.size() > 100) {
            cache.removeAt(0);
        }
    }

    public int getCachedValue(String uri) {
        VideoData data = cache.get(uri);
        if (data != null) {
            return data.width;
        }
        return 0;
    }

    public void clear() {
        cache.clear();
    }


    static class VideoData {
        int width;
        int height;
    }
}
