/*
 * Holds the broadcast action name that VideoPublish sends on publish.
 */
package com.bralefen.videorecorder;

public class VideoRecorder {
    public static final String FINISH_ACTION = "FINISH_VIDEO_RECORDER";
}
