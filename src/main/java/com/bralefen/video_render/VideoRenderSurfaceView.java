package com.bralefen.video_render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;

import com.bralefen.live.view.sticker.Sticker;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.LiveWidget;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.util.List;

/**
 * Stand-in for the live render view (camera preview, streaming, link layout, beauty, stickers,
 * gift and Cocos effects, recording and snapshots), a renderer that is not rebuilt here. It is a
 * plain view that keeps what it is handed (activity, listeners, camera side, zoom), reports its
 * own size, shows, streams, records and snaps nothing: a snapshot reports no bitmap, a recording
 * kept on stop reports a failure, and every feature reports itself unsupported. A played stream
 * (not a camera, a device) goes to its player as the engine's live widget hands it on once its
 * surface exists: the widget's item gets the info and starts; nothing is drawn.
 */
public class VideoRenderSurfaceView extends SurfaceView implements IVideoRenderViewInterface {

    private Activity activity;
    private IVideoRenderListener renderListener;
    private IVideoRecordListener recordListener;
    private IGiftShowListener giftListener;
    private IGiftShowListener mountsListener;
    private VideoRenderSurfaceViewCallback surfaceViewCallback;
    private boolean frontCamera = true;
    private int zoom;
    private final SparseArray<LiveWidget> lives = new SparseArray<>();

    public VideoRenderSurfaceView(Context context) {
        super(context);
    }

    public VideoRenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setRenderListener(IVideoRenderListener listener) {
        this.renderListener = listener;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onConfigurationChanged() {
    }

    @Override
    public void setInBackground(boolean inBackground) {
    }

    @Override
    public void addLive(RenderItemInfo info, int pos, Rect rect, boolean useChannelView) {
        if (info.isCamera()) {
            return;
        }
        removeLiveByPos(pos, IVideoDoRenderItem.STOP_TYPE_CHANGED);
        LiveWidget live = new LiveWidget(info, true, false, 0);
        VideoRenderEngine.INSTANCE.putLiveWidget(info.uid, live);
        live.getItemContainer().setCallback(live);
        live.getItemContainer().setRenderInfo(info);
        live.getItemContainer().start(0);
        lives.put(pos, live);
    }

    @Override
    public void addLive(RenderItemInfo info, int pos, Rect rect, boolean isVideo, boolean isStream) {
    }

    @Override
    public void removeLiveByPos(int pos, int reason) {
        LiveWidget live = lives.get(pos);
        if (live != null) {
            lives.remove(pos);
            live.unprepare();
        }
    }

    @Override
    public void removeLiveByUid(String uid, int reason) {
        for (int i = lives.size() - 1; i >= 0; i--) {
            if (lives.valueAt(i).getItemContainer().isMatchUid(uid)) {
                removeLiveByPos(lives.keyAt(i), reason);
            }
        }
    }

    @Override
    public void setLiveVisibleByPos(int pos, boolean visible) {
    }

    @Override
    public void setLiveVisibleByUid(String uid, boolean visible) {
    }

    @Override
    public void setViewLayout(int pos, Rect rect) {
    }

    @Override
    public void setViewLayoutAndMode(int pos, Rect rect, DisplayMode mode) {
    }

    @Override
    public void setAutoCalcLayoutWhenLandscapeVideo(boolean auto) {
    }

    @Override
    public void setUseManualZorder(boolean manual) {
    }

    @Override
    public void setViewLayoutAndZorder(int pos, Rect rect, int zorder) {
    }

    @Override
    public void setSurfaceSize(String uid, int width, int height) {
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public int getSurfaceWidth() {
        return getWidth();
    }

    @Override
    public int getSurfaceHeight() {
        return getHeight();
    }

    @Override
    public void enableTopRenderView(TextureView textureView) {
    }

    @Override
    public void setBackgroundGradient(int startColor, int endColor) {
    }

    @Override
    public void removeBackgroundGradient() {
    }

    @Override
    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    @Override
    public boolean isFrontCamera() {
        return frontCamera;
    }

    @Override
    public void stopCamera() {
    }

    @Override
    public int getCameraPreviewWidth() {
        return 0;
    }

    @Override
    public int getCameraPreviewHeight() {
        return 0;
    }

    @Override
    public boolean isSupportFlash() {
        return false;
    }

    @Override
    public void turnOnFlash() {
    }

    @Override
    public void turnOffFlash() {
    }

    @Override
    public boolean isZoomSupported() {
        return false;
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    @Override
    public int getMaxZoom() {
        return 0;
    }

    @Override
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    @Override
    public void setBeauty(float whiten, float smooth, float ruddy, float slim) {
    }

    @Override
    public void setLiveMirror(boolean mirror) {
    }

    @Override
    public void startLive(IVideoRecordListener listener, int bitrate) {
    }

    @Override
    public void stopLive() {
    }

    @Override
    public void stopLive(int reason) {
    }

    @Override
    public void setHardLiveBitrate(int bitrate) {
    }

    @Override
    public void setLiveSurface(SurfaceTexture surfaceTexture, int width, int height, int fps) {
    }

    @Override
    public void setLiveVideoSize(int width, int height) {
    }

    @Override
    public void setLinkHostInEngine(QHLiveCloudHostInEngine engine) {
    }

    @Override
    public void setMute(boolean mute) {
    }

    @Override
    public void muteLocalVideoStream(boolean muteSend, boolean muteShow) {
    }

    @Override
    public void enableAudioVolumeIndication(boolean enable, IVideoAudioVolumeListener listener) {
    }

    @Override
    public long getCurrentStreamTime(int pos) {
        return 0;
    }

    @Override
    public void setVideoRecordListener(IVideoRecordListener listener) {
        this.recordListener = listener;
    }

    @Override
    public void startRecordVideo(int bitrate, int fps, int mode, int offsetY) {
    }

    @Override
    public void stopRecordVideo(boolean save) {
    }

    @Override
    public int getRecordVideoWidth() {
        return 0;
    }

    @Override
    public int getRecordVideoHeight() {
        return 0;
    }

    /**
     * A recorder with no renderer behind it: it records no frames, so a recording kept on stop
     * reports a record failure to the listener its caller set; a discarded one reports nothing.
     */
    @Override
    public IVideoRenderRecorder queryRecordInterface() {
        return new IVideoRenderRecorder() {
            private IVideoRenderRecorderListener listener;

            @Override
            public void setListener(IVideoRenderRecorderListener listener) {
                this.listener = listener;
            }

            @Override
            public void start(String path) {
            }

            @Override
            public void stop(boolean save, int reason) {
                if (save && listener != null) {
                    listener.onFailed(IVideoRenderRecorderListener.ErrorType.RecordError, reason, 0);
                }
            }

            @Override
            public void setRecordOffsetY(int offsetY) {
            }

            @Override
            public void setEncoderType(int encoderType) {
            }

            @Override
            public void setAACStyle(int aacStyle) {
            }

            @Override
            public void startRecordVideo(int bitrate, int fps, int mode, int offsetY, int encodeType) {
            }

            @Override
            public void stopRecordVideo(boolean save) {
            }
        };
    }

    @Override
    public boolean showLinkPk(Bitmap bitmap) {
        return false;
    }

    @Override
    public void dismissLinkPk() {
    }

    @Override
    public void snapScreen(IScreenshotListener listener) {
        listener.onScreenshot(null);
    }

    @Override
    public void setShowSticker(boolean show) {
    }

    @Override
    public void onStickerAdd(Sticker sticker) {
    }

    @Override
    public void onStickerDelete(Sticker sticker) {
    }

    @Override
    public void onStickerMove(Sticker sticker) {
    }

    @Override
    public void onStickerTextChange(Sticker sticker) {
    }

    @Override
    public void showGestureAsync() {
    }

    @Override
    public void addGestureResInfo(List<GestureTransferInfo> infos) {
    }

    @Override
    public void showFaceU(String path, IGiftInfo giftInfo, boolean resume, int duration) {
    }

    @Override
    public void dismissFaceU(boolean release) {
    }

    @Override
    public void showFaceUEffect(String path, IGiftInfo giftInfo, boolean resume, int duration) {
    }

    @Override
    public void dismissFaceUEffect() {
    }

    @Override
    public void setGiftListener(IGiftShowListener listener) {
        this.giftListener = listener;
    }

    @Override
    public void setShowPngGift(boolean show) {
    }

    @Override
    public void setShowVideoGift(boolean show) {
    }

    @Override
    public void showPngGift(IGiftInfo giftInfo, String url) {
    }

    @Override
    public void showVideoGift(IGiftInfo giftInfo, String url, int count) {
    }

    @Override
    public void stopCurrentPngGift() {
    }

    @Override
    public void stopCurrentVideoGift() {
    }

    @Override
    public void setVideoRenderSurfaceViewCallback(VideoRenderSurfaceViewCallback callback) {
        this.surfaceViewCallback = callback;
    }

    @Override
    public void setMountsListener(IGiftShowListener listener) {
        this.mountsListener = listener;
    }

    @Override
    public void showMounts(String mounts) {
    }

    @Override
    public void stopMounts() {
    }

    @Override
    public void showGiftEffect3D(String json, IGift3DBaseListener listener) {
    }

    @Override
    public boolean showGiftBuff3D(String json, IGift3DBaseListener listener) {
        return false;
    }

    @Override
    public void selectGiftEffect3DTrack(int type, int track) {
    }

    @Override
    public void stopGiftEffect3D() {
    }

    @Override
    public void stopGiftBuff3D() {
    }

    @Override
    public void initCocosRender() {
    }

    @Override
    public void callCocosCommonProc(String action, int errno, String errmsg, String result, int extra) {
    }

    @Override
    public void onCocosTouchEvent(MotionEvent event, boolean isStreamStopping, boolean isAutoStart) {
    }

    @Override
    public void onCocosKeyDown(int keyCode, KeyEvent event) {
    }

    @Override
    public void onCocosKeyUp(int keyCode, KeyEvent event) {
    }
}
