package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in of the live-cloud player, a native streaming engine that is not rebuilt here. It keeps
 * what the app sets (source, display, listeners, mute, play state) so the app's code runs; with
 * no engine it never gets prepared, so no picture or sound comes and no event is reported.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Context mContext;
    private final int mPlayerId = sNextId.getAndIncrement();
    private String mSource;
    private ILiveCloudDisplay mDisplay;
    private boolean mPlaying;
    private boolean mPaused;
    private boolean mMute;
    private boolean mRenderDisabled;
    private int mGroup;

    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnBufferingEventListener mOnBufferingEventListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private onProgressChangeListener mOnProgressChangeListener;
    private OnAudioPCMListener mOnAudioPCMListener;
    private OnAudioVolumeListener mOnAudioVolumeListener;
    private OnSeiMetaListener mOnSeiMetaListener;
    private OnCustomizeSeiMetaListener mOnCustomizeSeiMetaListener;
    private OnPlayerNetStatsListener mOnPlayerNetStatsListener;

    public QHVCPlayer(Context context) {
        mContext = context;
    }

    public int getPlayerId() {
        return mPlayerId;
    }

    @Override
    public void setDataSource(int type, String url, String channel) {
        mSource = url;
    }

    @Override
    public void setDataSource(int type, String url, String channel, Map<String, ?> options) {
        mSource = url;
    }

    @Override
    public void setDataSource(int type, String sn, String channel, String usign, Map<String, ?> options) {
        mSource = sn;
    }

    @Override
    public void setDataSource(int type, String[] sns, String[] urls, int index, String channel, String usign,
                              Map<String, ?> options) {
        mSource = urls != null && index >= 0 && index < urls.length ? urls[index] : null;
    }

    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        mDisplay = display;
        if (display != null) {
            display.setHandle(mPlayerId);
        }
    }

    @Override
    public void setSurface(String tag, SurfaceTexture surfaceTexture) {
    }

    @Override
    public void setSurfaceViewport(int x, int y, int width, int height) {
    }

    @Override
    public void prepareAsync() {
    }

    @Override
    public void start() {
        mPlaying = true;
        mPaused = false;
    }

    @Override
    public void pause() {
        if (mPlaying) {
            mPaused = true;
        }
    }

    @Override
    public void stop() {
        mPlaying = false;
        mPaused = false;
    }

    @Override
    public void stop(int stopType) {
        stop();
    }

    @Override
    public void release() {
        stop();
        mDisplay = null;
        mSource = null;
    }

    @Override
    public void seekTo(int msec) {
    }

    @Override
    public boolean isPlaying() {
        return mPlaying && !mPaused;
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void disableRender(boolean disable) {
        mRenderDisabled = disable;
    }

    public void addToGroup(int group) {
        mGroup = group;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public long getCurrentStreamTime() {
        return 0;
    }

    public Map<String, Object> getMediaInformation() {
        return Collections.emptyMap();
    }

    /** No picture has been decoded, so there is nothing to save. */
    public boolean snapshot(String path) {
        return false;
    }

    @Override
    public int getRenderMode() {
        return 0;
    }

    @Override
    public int getPropertyRotate() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) { mOnPreparedListener = listener; }
    @Override
    public void setOnInfoListener(OnInfoListener listener) { mOnInfoListener = listener; }
    @Override
    public void setOnErrorListener(OnErrorListener listener) { mOnErrorListener = listener; }
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) { mOnCompletionListener = listener; }
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) { mOnVideoSizeChangedListener = listener; }
    @Override
    public void setOnBufferingEventListener(OnBufferingEventListener listener) { mOnBufferingEventListener = listener; }
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) { mOnSeekCompleteListener = listener; }
    @Override
    public void setOnProgressChangeListener(onProgressChangeListener listener) { mOnProgressChangeListener = listener; }
    public void setOnAudioPCMListener(OnAudioPCMListener listener) { mOnAudioPCMListener = listener; }
    public void setOnAudioVolumeListener(OnAudioVolumeListener listener, int intervalMs) { mOnAudioVolumeListener = listener; }
    public void setOnSeiMetaListener(OnSeiMetaListener listener) { mOnSeiMetaListener = listener; }
    public void setOnCustomizeSeiMetaListener(OnCustomizeSeiMetaListener listener) { mOnCustomizeSeiMetaListener = listener; }
    public void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener) { mOnPlayerNetStatsListener = listener; }
}
