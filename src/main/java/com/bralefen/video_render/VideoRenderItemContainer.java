/*
 * Wraps one rendering delegate, chosen from the render type in a RenderItemInfo, and forwards
 * playback, camera, audio and surface calls to it, returning fixed defaults when no delegate
 * exists. setRenderInfo either updates the current delegate in place when the render type is
 * unchanged, or stops and destroys it and builds a new delegate of the matching kind. The
 * container keeps the surface texture and its size, the audio-volume-indication flag and the item
 * callback, so it can hand them to a delegate created later. Camera events from a camera delegate
 * go through one relay callback to a synchronized list of registered listeners. Local player
 * events go to a single optional play listener.
 */
package com.bralefen.video_render;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.base.CameraControlCallback;
import com.bralefen.video_render.base.IBaseCameraControl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VideoRenderItemContainer implements IVideoRenderItem {
    private static final String TAG = "VideoRenderItemContainer";

    /**
     * The active delegate, which is null until setRenderInfo receives non-null info; every
     * forwarding method below except setAudioMode checks it before use.
     */
    private IVideoDoRenderItem mDoRenderItem;
    /**
     * The last attached surface, cleared on detach and also cleared when setRenderInfo replaces
     * the delegate.
     */
    private SurfaceTexture mSurfaceTexture;

    /**
     * Surface size from attach or onSurfaceTextureSizeChanged, which is passed along with the
     * surface in every setSurface call.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Video size stored through setVideoSize; it is reset to 0x0 when the sn changes or the
     * delegate is replaced, and attach reports it only when both values are positive.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Its fields are changed in place by muteLocalVideoStream, changeVirtualLiveMode and
     * setAudioMode, and the same object is then pushed to the delegate again.
     */
    @Nullable
    private RenderItemInfo mRenderItemInfo;

    private IVideoRenderItemCallback mCallback;

    /**
     * Held weakly so the container does not keep the Activity or Context alive, which means get()
     * may return null after collection.
     */
    private WeakReference<Activity> mActivity;
    private WeakReference<Context> mContext;

    /**
     * Remembered here so that a Player360 delegate created later starts with the same setting.
     */
    private boolean mEnableAudioVolumeIndication;

    /**
     * Listeners registered through addCameraControlCallback; both registration and dispatch lock
     * on this list.
     */
    private final ArrayList<CameraControlCallback> cameraControlCallbacks = new ArrayList<>();

    /**
     * The single relay handed to camera delegates, which delivers each event to every registered
     * listener while holding the list lock, so listeners must not add or remove callbacks from
     * inside an event.
     */
    private final CameraControlCallback cameraControlCallback = new CameraControlCallback() {
        @Override
        public void onFlashStateChanged(boolean flashEnabled) {
            synchronized (cameraControlCallbacks){
                for (CameraControlCallback callback : cameraControlCallbacks) {
                    callback.onFlashStateChanged(flashEnabled);
                }
            }
        }

        @Override
        public void onFrontCameraChanged(boolean front) {
            synchronized (cameraControlCallbacks){
                for (CameraControlCallback callback : cameraControlCallbacks) {
                    callback.onFrontCameraChanged(front);
                }
            }
        }

        @Override
        public void onZoomSupportChanged(boolean supported) {
            synchronized (cameraControlCallbacks){
                for (CameraControlCallback callback : cameraControlCallbacks) {
                    callback.onZoomSupportChanged(supported);
                }
            }
        }

        @Override
        public void onPreviewSizeChanged(int width, int height) {
            synchronized (cameraControlCallbacks){
                for (CameraControlCallback callback : cameraControlCallbacks) {
                    callback.onPreviewSizeChanged(width,height);
                }
            }
        }
    };

    public VideoRenderItemContainer(Context context) {
        mContext = new WeakReference<>(context);
    }

    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }


    @Override
    public void stopRecordAAC() {
        if (mDoRenderItem != null) {
            mDoRenderItem.stopRecordAAC();
        }
    }

    @Override
    public void startRecordAudio() {
        if (mDoRenderItem != null) {
            mDoRenderItem.startRecordAudio();
        }
    }

    @Override
    public void setMute(boolean mute) {
        if (mDoRenderItem != null) {
            mDoRenderItem.setMute(mute);
        }
    }

    @Override
    public void muteLocalVideoStream(boolean mute) {
        // Only camera sources can mute video: non-camera info returns early without calling the
        // delegate, while null info still forwards setRenderInfo(null) and the mute call.
        if (mRenderItemInfo != null) {
            if (!mRenderItemInfo.isCamera()) {
                return;
            }
            mRenderItemInfo.disableVideo = mute;
        }

        if (mDoRenderItem != null) {
            mDoRenderItem.setRenderInfo(mRenderItemInfo);
            mDoRenderItem.muteLocalVideoStream(mute);
        }
    }

    @Override
    public boolean changeVirtualLiveMode(int modeType) {
        // Mode 3 turns virtual mode on and any other mode turns it off; for example, modeType 3 on
        // camera info sets isVirtualMode to true and modeType to 3, then returns true.
        boolean flag = true;

        if (mRenderItemInfo != null) {
            if (!mRenderItemInfo.isCamera()) {
                return false;
            }

            mRenderItemInfo.isVirtualMode
                    = modeType == 3;
            mRenderItemInfo.modeType = modeType;
        }else {
            // With no info the method returns false, but a delegate, if one exists, is still
            // called with null info and the mode.
            flag = false;
        }

        if (mDoRenderItem != null) {
            mDoRenderItem.setRenderInfo(mRenderItemInfo);
            mDoRenderItem.changeVirtualLiveMode(modeType);
        }
        return flag;
    }

    @Override
    public void setInBackground(boolean inBackground) {
        if (mDoRenderItem != null) {
            mDoRenderItem.setInBackground(inBackground);
        }
    }

    @Override
    public void stop(int reason) {
        if (mDoRenderItem != null) {
            mDoRenderItem.stop(reason);
        }
    }

    @Override
    public void start(int reason) {
        if (mDoRenderItem != null) {
            mDoRenderItem.start(reason);
        }
    }

    @Override
    public void setRenderInfo(RenderItemInfo renderInfo) {
        LivingLog.e(TAG, "setRenderInfo last=" + mRenderItemInfo + "  new=" + renderInfo);
        // Reuse needs both infos non-null, the same renderType and an existing delegate; for
        // example, Player360 to Player360 with a new sn resets the video size to 0x0 and updates
        // in place, while Player360 to PlayerM3u8 rebuilds.
        if (mRenderItemInfo != null && renderInfo != null && mRenderItemInfo.renderType == renderInfo.renderType && mDoRenderItem != null) {
            // same type, only change parameters
            if (!TextUtils.equals(mRenderItemInfo.sn, renderInfo.sn)) {
                setVideoSize(0, 0);
            }

            mDoRenderItem.setRenderInfo(renderInfo);
        } else {
            // create a new one
            if (mDoRenderItem != null) {
                // The old delegate is stopped with reason 5 and destroyed before being dropped;
                // because mSurfaceTexture is cleared here, a replacement delegate gets a surface
                // only on the next attach.
                mDoRenderItem.stop(5);
                mDoRenderItem.destroy();
                setVideoSize(0, 0);
                mDoRenderItem = null;
                mSurfaceTexture = null;
            }
            // A null renderInfo leaves the container with no delegate, and mRenderItemInfo is set
            // to null below.
            if (renderInfo != null) {
                switch (renderInfo.renderType) {
                    case Player360:
                        // 云端的player
                        CloudPlayerRender cloud = new CloudPlayerRender();
                        cloud.init(getContext());
                        cloud.setCallback(mCallback);
                        mDoRenderItem = cloud;
                        if (mSurfaceTexture != null) {
                            mDoRenderItem.setSurface(mSurfaceTexture, mWidth, mHeight);
                        }
                        // This is the only case that applies the stored volume-indication flag
                        // when the delegate is created.
                        mDoRenderItem.enableAudioVolumeIndication(mEnableAudioVolumeIndication);
                        break;
                    case PlayerM3u8:
                        M3u8PlayerRender m3u8 = new M3u8PlayerRender();
                        m3u8.init(getContext());
                        m3u8.setCallback(mCallback);
                        mDoRenderItem = m3u8;
                        if (mSurfaceTexture != null) {
                            mDoRenderItem.setSurface(mSurfaceTexture, mWidth, mHeight);
                        }
                        break;
                    case LiveGL:
                    case LinkGL:
                    case LocalGl:
                        CameraHardRender pusher = new CameraHardRender();
                        // mActivity is assigned only by setActivity, so these camera cases rely on
                        // it having been called first.
                        pusher.setActivity(mActivity.get());
                        pusher.setCallback(mCallback);
                        pusher.setCameraControlCallback(cameraControlCallback);
                        mDoRenderItem = pusher;
                        if (mSurfaceTexture != null) {
                            mDoRenderItem.setSurface(mSurfaceTexture, mWidth, mHeight);
                        }
                        break;
                    case PlayerLink:
                        LinkPlayerRender play = new LinkPlayerRender();
                        // The link player is bound to the host engine held by the shared
                        // VideoRenderEngine instance.
                        play.setLinkEngine(VideoRenderEngine.INSTANCE.getHostInEngine());
                        play.setCallback(mCallback);
                        mDoRenderItem = play;
                        if (mSurfaceTexture != null) {
                            mDoRenderItem.setSurface(mSurfaceTexture, mWidth, mHeight);
                        }
                        break;
                    case LocalPlayerSG:
                        LocalVideoSGPlayerRender sgPlayerPlayer = new LocalVideoSGPlayerRender();
                        // Each event reads playListener when it fires, so setListener may be
                        // called before or after this delegate is built.
                        sgPlayerPlayer.setPlayListener(new LocalVideoSGPlayerRender.PlayListener() {
                            @Override
                            public void onPlayingTimeChanged(long pos) {
                                if (playListener != null) {
                                    playListener.onPlayingTimeChanged(pos);
                                }
                            }

                            @Override
                            public void onPrepared() {
                                if (playListener != null) {
                                    playListener.onPrepared();
                                }
                            }

                            @Override
                            public void onPlayCompleted() {
                                if (playListener != null) {
                                    playListener.onPlayCompleted();
                                }
                            }

                            @Override
                            public void onPlayStarted() {
                                if (playListener != null) {
                                    playListener.onPlayStarted();
                                }
                            }
                        });
                        mDoRenderItem = sgPlayerPlayer;
                        if (mSurfaceTexture != null) {
                            mDoRenderItem.setSurface(mSurfaceTexture, mWidth, mHeight);
                        }
                        break;
                    case LinkGuest:
                        CameraLinkRender linkPusher = new CameraLinkRender();
                        linkPusher.setActivity(mActivity.get());
                        linkPusher.setCallback(mCallback);
                        mDoRenderItem = linkPusher;
                        if (mSurfaceTexture != null) {
                            mDoRenderItem.setSurface(mSurfaceTexture, mWidth, mHeight);
                        }
                        break;
                    default:
                        // An unhandled render type throws after any old delegate has been
                        // destroyed, and mRenderItemInfo keeps its old value because the
                        // assignment below is skipped.
                        throw new TypeNotPresentException(renderInfo.renderType.toString(), null);
                }

                // The info is applied only after the delegate is configured and has received any
                // surface.
                mDoRenderItem.setRenderInfo(renderInfo);
            }
        }

        // The info is stored in both branches, including null.
        mRenderItemInfo = renderInfo;
    }

    @Override
    public void setCallback(IVideoRenderItemCallback callback) {
        mCallback = callback;
    }


    @Override
    public void detach(SurfaceTexture surfaceTexture) {
        boolean shouldRelease = false;
        if (mDoRenderItem != null) {
            // The delegate's return value decides ownership: false means the container clears the
            // delegate's surface and releases the texture itself, while true leaves the texture
            // alone; with no delegate it is never released.
            shouldRelease = !mDoRenderItem.onSurfaceTextureDestroyed(surfaceTexture);
            if (shouldRelease) {
                mDoRenderItem.setSurface(null, mWidth, mHeight);
            }
        }

        if (shouldRelease && surfaceTexture != null) {
            surfaceTexture.release();
        }

        // The surface is cleared in every case, so a delegate created later never receives a
        // detached texture.
        mSurfaceTexture = null;
    }

    @Override
    public void attach(SurfaceTexture surfaceTexture, int width, int height) {
        mSurfaceTexture = surfaceTexture;
        mWidth = width;
        mHeight = height;
        if (mDoRenderItem != null) {
            // The width and height passed in are also stored, so a delegate created later gets
            // them along with the surface.
            mDoRenderItem.setSurface(surfaceTexture, width, height);

            // The stored video size is reported on attach only when it is known; for example, 0x0
            // after an sn change is not reported.
            if (mCallback != null) {
                int videoWidth = getVideoWidth();
                int videoHeight = getVideoHeight();
                if (videoWidth > 0 && videoHeight > 0) {
                    mCallback.onSizeChanged(videoWidth, videoHeight);
                }
            }
        }

    }

    @Override
    public boolean isMatch(String sn) {
        if (mRenderItemInfo == null) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal, so a null sn matches info whose sn is null.
        return TextUtils.equals(mRenderItemInfo.sn, sn);
    }

    @Override
    public boolean isMatchUid(String uid) {
        if (mRenderItemInfo == null) {
            return false;
        }
        return TextUtils.equals(mRenderItemInfo.uid, uid);
    }

    @Override
    public void setLandMode(boolean landMode) {
        if (mDoRenderItem != null) {
            mDoRenderItem.setLandMode(landMode);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        if (mDoRenderItem != null) {
            mDoRenderItem.onSurfaceTextureSizeChanged(width, height);
        }

        // The new size is stored after forwarding, so delegates created later receive it with the
        // surface.
        mWidth = width;
        mHeight = height;
    }

    public Context getContext() {
        if (mContext != null) {
            return mContext.get();
        }
        return null;
    }


    @Override
    public long getCurrentStreamTime() {
        if (mDoRenderItem != null) {
            return mDoRenderItem.getCurrentStreamTime();
        }
        return 0;
    }

    @Override
    public void stopCamera() {
        if (mDoRenderItem != null) {
            mDoRenderItem.stopCamera();
        }
    }

    @Override
    public IBaseCameraControl getCameraControl(){
        if (mDoRenderItem != null) {
            return mDoRenderItem.getCameraControl();
        }
        return null;
    }

    @Override
    public void enableAudioVolumeIndication(boolean enable) {
        // The flag is stored even without a delegate, so it can be applied at creation.
        mEnableAudioVolumeIndication = enable;

        if (mDoRenderItem != null) {
            mDoRenderItem.enableAudioVolumeIndication(enable);
        }
    }

    @Override
    public int getAudioVolumeIndication() {
        if (mDoRenderItem != null) {
            return mDoRenderItem.getAudioVolumeIndication();
        }
        // -1 stands for no delegate.
        return -1;
    }

    @Nullable
    @Override
    public RenderItemInfo getRenderItemInfo() {
        return mRenderItemInfo;
    }

    @Override
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        if(mDoRenderItem != null) {
            return mDoRenderItem.getMediaInformation();
        }
        return null;
    }

    @Override
    public void seekTo(long time) {
        if(mDoRenderItem != null) {
            mDoRenderItem.seekTo(time);
        }
    }

    @Override
    public void setEndPos(long end) {
        if (mDoRenderItem != null) {
            mDoRenderItem.setEndPos(end);
        }
    }

    @Override
    public void setLoopInfo(long start, long end) {
        if (mDoRenderItem != null) {
            mDoRenderItem.setLoopInfo(start, end);
        }
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        if (mDoRenderItem != null) {
            return mDoRenderItem.getPlayingVideos();
        }
        return null;
    }

    @Override
    public int getRealWidth() {
        // -100 separates the no-delegate case from a size reported by a delegate.
        if (mDoRenderItem == null)
            return -100;
        return mDoRenderItem.getRealWidth();
    }

    @Override
    public int getRealHeight() {
        if (mDoRenderItem == null)
            return -100;
        return mDoRenderItem.getRealHeight();
    }

    @Override
    public void reversePlay(boolean inverse) {
        if (mDoRenderItem != null) {
            mDoRenderItem.reversePlay(inverse);
        }
    }

    @Override
    public boolean isInverse() {
        if (mDoRenderItem != null) {
            return mDoRenderItem.isInverse();
        }
        return false;
    }

    @Override
    public void resume() {
        if (mDoRenderItem != null) {
            mDoRenderItem.resume();
        }
    }

    @Override
    public void pause() {
        if (mDoRenderItem != null) {
            mDoRenderItem.pause();
        }
    }

    @Override
    public int getRotate() {
        if (mDoRenderItem != null) {
            return mDoRenderItem.getRotate();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (mDoRenderItem != null) {
            return mDoRenderItem.getDuration();
        }
        return 0;
    }

    /**
     * This is an overload, not Object.equals: it compares render type, remote stream type,
     * disableVideo and virtual mode, then the sn, or the uid when this container's sn is empty;
     * for example, with an own sn of "" and equal uids the result is true whatever the other sn
     * is.
     */
    @Override
    public boolean equals(RenderItemInfo renderItemInfo) {
        if (mRenderItemInfo == null) {
            return false;
        }

        if (renderItemInfo == null) {
            return false;
        }

        if (mRenderItemInfo.renderType != renderItemInfo.renderType) {
            return false;
        }

        if (mRenderItemInfo.playVideoRemoteStreamType != renderItemInfo.playVideoRemoteStreamType) {
            return false;
        }

        if (mRenderItemInfo.disableVideo != renderItemInfo.disableVideo) {
            return false;
        }

        if (mRenderItemInfo.isVirtualMode != renderItemInfo.isVirtualMode) {
            return false;
        }

        if (TextUtils.isEmpty(mRenderItemInfo.sn)) {// no sn, compare uid
            return TextUtils.equals(mRenderItemInfo.uid, renderItemInfo.uid);
        } else {
            return TextUtils.equals(mRenderItemInfo.sn, renderItemInfo.sn);
        }
    }

    @Override
    public int getID() {
        if (mDoRenderItem != null) {
            return mDoRenderItem.getID();
        }
        return 0;
    }

    @Override
    public void setAudioMode(boolean mode) {
        // disableVideo is used as the audio-only flag, and a call that matches the current value
        // does nothing; otherwise the delegate is stopped with reason 0, given the updated info
        // and started again.
        if (mRenderItemInfo == null)
            return;
        if (mRenderItemInfo.disableVideo == mode)
            return;
        stop(0);
        mRenderItemInfo.disableVideo = mode;
        mDoRenderItem.setRenderInfo(mRenderItemInfo);
        start(0);
    }

    /**
     * A single listener, so each setListener call replaces the previous one; it is read lazily by
     * the LocalPlayerSG relay.
     */
    private LocalVideoSGPlayerRender.PlayListener playListener;

    public void setListener(LocalVideoSGPlayerRender.PlayListener listener) {
        this.playListener = listener;
    }

    @NotNull
    @Override
    public String toString() {
        return "VideoRenderItemContainer{" +
                "mDoRenderItem=" + mDoRenderItem +
                ", mSurfaceTexture=" + mSurfaceTexture +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mVideoWidth=" + mVideoWidth +
                ", mVideoHeight=" + mVideoHeight +
                ", mRenderItemInfo=" + mRenderItemInfo +
                ", mContext=" + mContext +
                ", mEnableAudioVolumeIndication=" + mEnableAudioVolumeIndication +
                '}';
    }

    public void addCameraControlCallback(CameraControlCallback callback) {
        synchronized (cameraControlCallbacks){
            // Duplicates are checked by identity, so each listener instance is registered at most
            // once and receives each event once.
            for (CameraControlCallback callback2 : cameraControlCallbacks) {
                if(callback == callback2){
                    return;
                }
            }
            cameraControlCallbacks.add(callback);
        }
    }

    public void removeCameraControlCallback(CameraControlCallback callback) {
        synchronized (cameraControlCallbacks){
            // Removal uses equals and does nothing for a callback that was never added.
            cameraControlCallbacks.remove(callback);
        }
    }

}
