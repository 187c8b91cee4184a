package com.bralefen.video_render;

import com.welsatix.utils.MTAreaF;

/**
 * Stand-in for the render view's plugin, that is the renderer itself, which is not rebuilt here.
 * It holds the settings that the players read (low frame rate, schedule URLs) and the listeners
 * that the render items and the recorder hand to it; it draws, records and tracks faces not at
 * all, so it never reports a face, a render area, a mixer or a recording size.
 */
public class VideoRenderSurfaceViewPlugin {

    public static boolean IS_LOW_FRAME = false;
    public static String scheduleUrl = "";
    public static String scheduleUrlTest = "";

    private IVideoRenderListener videoRenderListener;
    private RenderRecorderListener renderRecorderListener;
    private IVideoRecordListener videoRecordListener;

    public IVideoRenderListener getVideoRenderListener() {
        return videoRenderListener;
    }

    public RenderRecorderListener getRenderRecorderListener() {
        return renderRecorderListener;
    }

    public void setRenderRecorderListener(RenderRecorderListener listener) {
        renderRecorderListener = listener;
    }

    public void setVideoRecordListener(IVideoRecordListener listener) {
        videoRecordListener = listener;
    }

    public AudioMixer getAudioMixer() {
        return null;
    }

    public void onItemSizeChanged(int itemIndex, int width, int height) {
    }

    public boolean getFacePointF(FaceUFaceInfo info, boolean isSymmetry) {
        return false;
    }

    public MTAreaF getRenderArea() {
        return null;
    }

    public void startRecordAudio() {
    }

    public void stopRecordAAC() {
    }

    public void startRecordVideo(int bitrate, int fps, int iFrameInterval, int offsetY) {
    }

    public void stopRecordVideo(boolean isSave) {
    }

    public int getRecordVideoWidth() {
        return 0;
    }

    public int getRecordVideoHeight() {
        return 0;
    }
}
