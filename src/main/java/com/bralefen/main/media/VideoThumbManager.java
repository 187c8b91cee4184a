package com.bralefen.main.media;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import java.io.File;

/**
 * Remembers the thumbnail made for each local video, across launches, so it is made once.
 */
public class VideoThumbManager {

    private static final String KEY_PREFIX = "key_video_thumb_";

    private static final VideoThumbManager instance = new VideoThumbManager();

    public static VideoThumbManager getInstance() {
        return instance;
    }

    /**
     * Null when none was saved or its file is gone.
     */
    public String getThumbPath(String videoPath) {
        String thumbPath = PreferenceManagerLite.getStringValue(KEY_PREFIX + videoPath);
        if (TextUtils.isEmpty(thumbPath) || !new File(thumbPath).exists()) {
            return null;
        }
        return thumbPath;
    }

    public void saveThumbPath(String videoPath, String thumbPath) {
        PreferenceManagerLite.setStringValue(KEY_PREFIX + videoPath, thumbPath);
    }
}
