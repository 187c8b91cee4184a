package com.bralefen.video_render;

import android.graphics.SurfaceTexture;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.video_render.base.IBaseCameraControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the local multi-video (SG) player render item, whose player SDK is not here. It
 * keeps the listener and render info it is handed and plays nothing, so it reports no events;
 * nothing in this code asks for such an item yet.
 */
public class LocalVideoSGPlayerRender implements IVideoDoRenderItem {

    public interface PlayListener {
        void onPlayingTimeChanged(long pos);

        void onPrepared();

        void onPlayCompleted();

        void onPlayStarted();
    }

    private PlayListener playListener;
    private RenderItemInfo renderInfo;

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    @Override
    public void setSurface(SurfaceTexture st, int surfaceWidth, int surfaceHeight) {
    }

    @Override
    public void setRenderInfo(RenderItemInfo info) {
        this.renderInfo = info;
    }

    @Override
    public void changeVirtualLiveMode(int mode) {
    }

    @Override
    public void start(int channelId) {
    }

    @Override
    public void stop(int channelId) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public IBaseCameraControl getCameraControl() {
        return null;
    }

    @Override
    public void startRecordAudio() {
    }

    @Override
    public void stopRecordAAC() {
    }

    @Override
    public void reversePlay(boolean isReversePlay) {
    }

    @Override
    public void setMute(boolean muted) {
    }

    @Override
    public void setInBackground(boolean inBackground) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
    }

    @Override
    public void seekTo(long msec) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentStreamTime() {
        return 0;
    }

    @Override
    public int getRealWidth() {
        return 0;
    }

    @Override
    public int getRealHeight() {
        return 0;
    }

    @Override
    public void setEndPos(long endPos) {
    }

    @Override
    public int getRotate() {
        return 0;
    }

    @Override
    public boolean isInverse() {
        return false;
    }

    @Override
    public int getID() {
        return 0;
    }

    @Override
    public void enableAudioVolumeIndication(boolean enable) {
    }

    @Override
    public int getAudioVolumeIndication() {
        return 0;
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return new ArrayList<>();
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        return new HashMap<>();
    }

    @Override
    public void stopCamera() {
    }

    @Override
    public void setLandMode(boolean isLandMode) {
    }

    @Override
    public void setLoopInfo(long startPos, long endPos) {
    }

    @Override
    public void muteLocalVideoStream(boolean disableAudio) {
    }
}
