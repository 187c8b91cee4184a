package com.qihoo.livecloud.play.jni;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.qihoo.livecloud.play.MediaInfo;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in of the live-cloud player's native file helpers, done with the platform's media
 * retriever: a thumbnail of a video and its duration. Each gives 0 on success and -1 on failure.
 */
public class JPlayer {

    /** Saves the frame at timeUs (0 for the first) as a JPEG; width and height 0 keep the video's size. */
    public static int genthumb(String videoPath, String jpgPath, int width, int height, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(timeUs);
            if (frame == null) {
                return -1;
            }
            if (width > 0 && height > 0) {
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            try (FileOutputStream out = new FileOutputStream(jpgPath)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return 0;
        } catch (RuntimeException | IOException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    public static int getmediaInfo(String path, MediaInfo info) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return -1;
            }
            info.duration = Integer.parseInt(duration);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
