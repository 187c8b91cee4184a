/*
 * Plays one remote stream on a host-in engine, chosen by the sn and uid in the current
 * RenderItemInfo. setRenderInfo drives the cycle: it stops the old stream, swaps the info and
 * starts again. mStarted records whether the engine setup succeeded, so stop only removes a stream
 * that start actually set up. Audio runs separately: startRecordAudio registers this object with
 * the engine, stopRecordAAC clears it, and in between onAudioFrame passes each frame to the
 * callback. setLinkEngine must run before start for any call to reach the engine.
 */
package com.bralefen.video_render;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.HLog;
import com.bralefen.utils.LivingLog;
import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Shows one remote stream through a host-in engine held weakly, and forwards that engine's audio
 * frames to the callback. The engine draws the stream itself, so the surface, seek and playback
 * calls of IVideoDoRenderItem do nothing here.
 */
public class LinkPlayerRender implements QHHostinAudioFrameCallback, IVideoDoRenderItem {

    private static final String TAG = "LinkPlayerRender_tag";

    /**
     * Held weakly, so this item does not keep the engine alive; once the engine is collected,
     * getHostInEngine returns null and the engine-facing methods return early.
     */
    private WeakReference<QHLiveCloudHostInEngine> mHostInEngine;

    private IVideoRenderItemCallback mCallback;

    private RenderItemInfo mRenderInfo;

    /**
     * True only after setupRemoteVideo and setRemoteVideoStreamType both returned without
     * throwing; stop and setMute check it, and setRenderInfo uses it to decide whether an
     * identical info may be skipped.
     */
    private boolean mStarted = false;

    /**
     * A null engine is logged with a stack trace but still stored, wrapped in a WeakReference
     * whose get then returns null.
     */
    void setLinkEngine(QHLiveCloudHostInEngine hostInEngine) {
        if(hostInEngine==null){
            Log.e(TAG,"QHLiveCloudHostInEngine == null",new NullPointerException("setLinkEngine"));
        }
        mHostInEngine = new WeakReference<>(hostInEngine);
    }

    public void setCallback(IVideoRenderItemCallback callback) {
        mCallback = callback;
    }

    public void setRenderInfo(RenderItemInfo info) {
        LivingLog.e(TAG,"setRenderInfo "+" info="+info);
        // Skips the restart only when the same sn and uid are already started; after a failed
        // start mStarted is false, so the same info is tried again. Example: sn "a", uid "1" while
        // "a"/"1" is started returns here, but uid "2" first stops "a"/"1".
        if(mRenderInfo!=null && info!=null && TextUtils.equals(mRenderInfo.sn,info.sn) && TextUtils.equals(mRenderInfo.uid,info.uid) && mStarted){
            return;
        }
        // stop works from the old mRenderInfo, so it must run before the assignment; a null info
        // still stops the old stream, and start then logs and returns.
        stop();
        mRenderInfo = info;
        start();
    }

    private QHLiveCloudHostInEngine getHostInEngine() {
        return mHostInEngine == null ? null : mHostInEngine.get();
    }

    public void start() {
        if (mRenderInfo == null) {
            LivingLog.logException(TAG, "start mRenderInfo==null",new NullPointerException("start"));
            return;
        }
        final String str="start "+" sn="+mRenderInfo.sn+"  uid="+mRenderInfo.uid;
        LivingLog.e(TAG, str);
        QHLiveCloudHostInEngine hostInEngine =getHostInEngine();
        if (hostInEngine == null) {
            LivingLog.logException(TAG, "start getHostInEngine==null", new NullPointerException("start"));
            return;
        }
        try {
            // No view is passed; the engine gets the uid and sn of the stream, and the stream type
            // from the info is applied right after.
            hostInEngine.setupRemoteVideo(null, 1, mRenderInfo.uid, mRenderInfo.sn);
            hostInEngine.setRemoteVideoStreamType(mRenderInfo.uid, mRenderInfo.playVideoRemoteStreamType);
            mStarted = true;
            HLog.log(TAG, str);
        } catch (Exception e) {
            LivingLog.logException(TAG, "START error", e);
            mStarted = false;
            HLog.log(TAG, "start error " + e.getMessage());
        }
    }

    public void stop() {
        // mStarted is cleared before the engine lookup, so even when the engine is gone or
        // removeRemoteVideo throws, a second stop does nothing and the next start sets up afresh.
        if (mRenderInfo!=null && mStarted) {
            final String str="stop "+" sn="+mRenderInfo.sn+"  uid="+mRenderInfo.uid+" stated="+mStarted;
            LivingLog.e(TAG, str);
            mStarted = false;
            try {
                QHLiveCloudHostInEngine hostInEngine = getHostInEngine();
                if (hostInEngine == null) {
                    LivingLog.logException(TAG, "stop getHostInEngine==null",new NullPointerException("start"));
                    return;
                }
                HLog.log(TAG, str);
                hostInEngine.removeRemoteVideo(mRenderInfo.sn, mRenderInfo.uid);
            } catch (Exception e) {
                LivingLog.logException(TAG, "removeRemoteVideo error", e);
                HLog.log(TAG, "removeRemoteVideo error " + e.getMessage());
            }
        }
    }

    public int getID() {
        // Object identity hash, since the class does not override hashCode: stable for this
        // object's lifetime, but not guaranteed unique between objects.
        return hashCode();
    }

    public void setInBackground(boolean in) {

    }

    public void stopCamera() {

    }

    public void setMute(boolean mute) {
        QHLiveCloudHostInEngine hostInEngine = getHostInEngine();
        if (hostInEngine == null || !mStarted || mRenderInfo==null) {
            return;
        }
        LivingLog.e(TAG, ("setMute "+" mute="+mute+"  uid="+mRenderInfo.uid));
    }

    /**
     * Clears both references, so afterwards start logs and returns, and stop and setMute do
     * nothing until setLinkEngine and setRenderInfo supply new ones.
     */
    public void destroy() {
        mHostInEngine = null;
        mRenderInfo = null;
    }

    public void init(Activity activity) {

    }

    @Override
    public void onAudioFrame(byte[] data, int sampleRate, int numOfChannels, int bitDepth) {
        // data.length is read for the log line, so a null frame throws here before the callback is
        // reached; a missing callback just drops the frame.
        LivingLog.e(TAG, "onAudioFrame audioDatalen=" + data.length + " sampleRate=" + sampleRate
                + " numOfChannels=" + numOfChannels + " bitDepth=" + bitDepth);
        if (mCallback != null) {
            mCallback.onCapAudioPCM(data, sampleRate, numOfChannels, bitDepth);
        }
    }

    @Override
    public void start(int channelId) {
        // The channel id is ignored; both overloads act on the single stream described by
        // mRenderInfo.
        start();
    }

    @Override
    public void stop(int channelId) {
        stop();
    }

    @Override
    public void startRecordAudio() {
        // Once registered, the engine delivers frames to onAudioFrame until stopRecordAAC clears
        // the registration; with no engine nothing is registered and no error is reported.
        QHLiveCloudHostInEngine hostInEngine = getHostInEngine();
        if (hostInEngine != null) {
            hostInEngine.setAudioFrameCallback(this);
        }
    }

    @Override
    public void stopRecordAAC() {
        QHLiveCloudHostInEngine hostInEngine = getHostInEngine();
        if (hostInEngine != null) {
            hostInEngine.setAudioFrameCallback(null);
        }
    }

    @Override
    public void setSurface(SurfaceTexture st, int surfaceWidth, int surfaceHeight) {
    }

    @Override
    public void changeVirtualLiveMode(int mode) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public IBaseCameraControl getCameraControl() {
        return null;
    }

    @Override
    public void reversePlay(boolean isReversePlay) {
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
        // Stream metrics are not tracked by this item, so the getters report zero, false or null.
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
    public void enableAudioVolumeIndication(boolean enable) {
    }

    @Override
    public int getAudioVolumeIndication() {
        return 0;
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return null;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        return null;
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
