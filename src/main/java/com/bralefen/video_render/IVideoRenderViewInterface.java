package com.bralefen.video_render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;

import com.bralefen.live.view.sticker.Sticker;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.util.List;

/**
 * 直播渲染视图：摄像头预览与推流、连麦各路画面的布局、美颜、贴纸、礼物与座驾动画、Cocos 玩法、截图与录屏
 */
public interface IVideoRenderViewInterface {

    /**
     * 画面在所给区域中的缩放方式
     */
    enum DisplayMode {
        CLIP,
        FIT
    }

    interface IScreenshotListener {
        void onScreenshot(Bitmap bitmap);
    }

    void init(Activity activity);

    void setRenderListener(IVideoRenderListener listener);

    void onResume();

    void onPause();

    void onConfigurationChanged();

    void setInBackground(boolean inBackground);

    // 各路画面

    void addLive(RenderItemInfo info, int pos, Rect rect, boolean useChannelView);

    void addLive(RenderItemInfo info, int pos, Rect rect, boolean isVideo, boolean isStream);

    void removeLiveByPos(int pos, int reason);

    void removeLiveByUid(String uid, int reason);

    void setLiveVisibleByPos(int pos, boolean visible);

    void setLiveVisibleByUid(String uid, boolean visible);

    void setViewLayout(int pos, Rect rect);

    void setViewLayoutAndMode(int pos, Rect rect, DisplayMode mode);

    void setAutoCalcLayoutWhenLandscapeVideo(boolean auto);

    /** The free layout sets each picture's Z order itself instead of the render's own order. */
    void setUseManualZorder(boolean manual);

    void setViewLayoutAndZorder(int pos, Rect rect, int zorder);

    void setSurfaceSize(String uid, int width, int height);

    int getViewWidth();

    int getViewHeight();

    int getSurfaceWidth();

    int getSurfaceHeight();

    void enableTopRenderView(TextureView textureView);

    void setBackgroundGradient(int startColor, int endColor);

    void removeBackgroundGradient();

    // 摄像头与美颜

    void switchCamera();

    boolean isFrontCamera();

    void stopCamera();

    int getCameraPreviewWidth();

    int getCameraPreviewHeight();

    boolean isSupportFlash();

    void turnOnFlash();

    void turnOffFlash();

    boolean isZoomSupported();

    int getZoom();

    int getMaxZoom();

    void setZoom(int zoom);

    void setBeauty(float whiten, float smooth, float ruddy, float slim);

    void setLiveMirror(boolean mirror);

    // 推流与连麦

    void startLive(IVideoRecordListener listener, int bitrate);

    void stopLive();

    void stopLive(int reason);

    void setHardLiveBitrate(int bitrate);

    void setLiveSurface(SurfaceTexture surfaceTexture, int width, int height, int fps);

    void setLiveVideoSize(int width, int height);

    void setLinkHostInEngine(QHLiveCloudHostInEngine engine);

    void setMute(boolean mute);

    void muteLocalVideoStream(boolean muteSend, boolean muteShow);

    void enableAudioVolumeIndication(boolean enable, IVideoAudioVolumeListener listener);

    long getCurrentStreamTime(int pos);

    // 录屏与截图

    void setVideoRecordListener(IVideoRecordListener listener);

    void startRecordVideo(int bitrate, int fps, int mode, int offsetY);

    void stopRecordVideo(boolean save);

    int getRecordVideoWidth();

    int getRecordVideoHeight();

    IVideoRenderRecorder queryRecordInterface();

    boolean showLinkPk(Bitmap bitmap);

    void dismissLinkPk();

    void snapScreen(IScreenshotListener listener);

    // 贴纸、手势与人脸特效

    void setShowSticker(boolean show);

    void onStickerAdd(Sticker sticker);

    void onStickerDelete(Sticker sticker);

    void onStickerMove(Sticker sticker);

    void onStickerTextChange(Sticker sticker);

    void showGestureAsync();

    void addGestureResInfo(List<GestureTransferInfo> infos);

    void showFaceU(String path, IGiftInfo giftInfo, boolean resume, int duration);

    void dismissFaceU(boolean release);

    void showFaceUEffect(String path, IGiftInfo giftInfo, boolean resume, int duration);

    void dismissFaceUEffect();

    // 礼物与座驾

    void setGiftListener(IGiftShowListener listener);

    void setShowPngGift(boolean show);

    void setShowVideoGift(boolean show);

    void showPngGift(IGiftInfo giftInfo, String url);

    void showVideoGift(IGiftInfo giftInfo, String url, int count);

    void stopCurrentPngGift();

    void stopCurrentVideoGift();

    void setVideoRenderSurfaceViewCallback(VideoRenderSurfaceViewCallback callback);

    void setMountsListener(IGiftShowListener listener);

    void showMounts(String mounts);

    void stopMounts();

    void showGiftEffect3D(String json, IGift3DBaseListener listener);

    boolean showGiftBuff3D(String json, IGift3DBaseListener listener);

    void selectGiftEffect3DTrack(int type, int track);

    void stopGiftEffect3D();

    void stopGiftBuff3D();

    // Cocos 玩法

    void initCocosRender();

    void callCocosCommonProc(String action, int errno, String errmsg, String result, int extra);

    void onCocosTouchEvent(MotionEvent event, boolean isStreamStopping, boolean isAutoStart);

    void onCocosKeyDown(int keyCode, KeyEvent event);

    void onCocosKeyUp(int keyCode, KeyEvent event);
}
