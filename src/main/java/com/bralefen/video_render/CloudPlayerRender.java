/*
 * Plays one remote live stream through the cloud player library and draws it into a SurfaceTexture
 * handed in by the caller. setRenderInfo stores the stream description and calls start, which
 * posts player creation to VideoRenderEngine.handler. stop posts a StopPlayerTask to that same
 * handler, so when the handler runs tasks in order, a stop queued before a start releases the old
 * player before the new one is built. Player events pass through the listener fields to a weakly
 * held IVideoRenderItemCallback. The surface and its size are kept in fields and pushed to the
 * player by updateSurface.
 */
package com.bralefen.video_render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudPlayerRender implements IVideoDoRenderItem, ILiveCloudDisplay {
    private static final String TAG = "CloudPlayerRender";
    /**
     * Set by setHandle. getID returns it cast to int, and it is sent as the first argument of
     * every onCapAudioPCM callback.
     */
    private long handle = 0;
    /**
     * Held weakly so this item does not keep the callback alive. Events are dropped once the
     * referent has been collected.
     */
    private WeakReference<IVideoRenderItemCallback> callbackRef;
    private WeakReference<Context> contextRef;
    /**
     * Last surface passed to setSurface. It is kept so it can be attached again after onPrepared,
     * after info code 2010 and after leaving the background, because the player may not exist when
     * setSurface is called.
     */
    private SurfaceTexture surfaceTexture;
    private boolean inBackground = false;
    /**
     * Created only inside the runnable posted by start and set to null by StopPlayerTask. Null
     * means no stream is playing, and most methods then do nothing.
     */
    private QHVCPlayer player;
    private int surfaceWidth;
    private int surfaceHeight;
    private RenderItemInfo renderInfo;
    /**
     * Remembers the volume-indication request so setHandle can apply it again.
     */
    private boolean volumeIndicationEnabled = false;
    /**
     * Latest level reported by the volume listener. It is reset to 0 by stop and markStopped.
     */
    private int audioVolume = 0;

    /**
     * Forwards standard SEI data, tagged with the uid of the current renderInfo, or null when none
     * is set.
     */
    private IQHVCPlayerAdvanced.OnSeiMetaListener seiMetaListener = new IQHVCPlayerAdvanced.OnSeiMetaListener() {
        @Override
        public void onSeiMeta(int playerId, long timestamp, byte[] sei) {
            IVideoRenderItemCallback cb = callbackRef.get();
            String uid = renderInfo != null ? renderInfo.uid : null;
            if (cb != null) cb.onSeiMeta(uid, playerId, timestamp, sei);
        }
    };

    private IQHVCPlayerAdvanced.OnCustomizeSeiMetaListener customizeSeiMetaListener = new IQHVCPlayerAdvanced.OnCustomizeSeiMetaListener() {

        @Override
        public void onCustomizeSeiMeta(int playerId, byte[] sei, byte[] extra) {
            IVideoRenderItemCallback cb = callbackRef.get();
            if (cb != null) {
                cb.onCustomizeSeiMeta(playerId, sei, extra);
            }

        }
    };
    /**
     * The surface is attached again right after start because setSurface may have run before this
     * player existed.
     */
    private IQHVCPlayer.OnPreparedListener preparedListener = new IQHVCPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            try {
                if (player != null) {
                    player.start();
                    updateSurface("onPrepared", surfaceTexture);
                }
            } catch (Exception e) {
                Log.e(TAG, "onPrepared ", e);
            }
        }
    };
    private IQHVCPlayer.OnInfoListener infoListener = new IQHVCPlayer.OnInfoListener() {
        @Override
        public void onInfo(int playerId, int what, int extra) {
            // Code 2010 attaches the stored surface again, and 2014 detaches it with null. Neither
            // of these two codes is forwarded to the callback.
            switch (what) {
                case 2010:
                    if (surfaceTexture != null)
                        updateSurface("query", surfaceTexture);
                    break;
                case 2014:
                    updateSurface("pause", null);
                    break;
                default:
                    // Every other code reaches the callback. Code 2016 first puts the player back
                    // into the room group, using the same absolute-value rule as start.
                    if (what == 2016 && player != null && renderInfo != null && renderInfo.roomID != 0) {
                        player.addToGroup(Math.abs(renderInfo.roomID));
                    }

                    IVideoRenderItemCallback cb = callbackRef.get();
                    if (cb != null) cb.onInfo(what, extra);
                    break;
            }
        }
    };

    private IQHVCPlayer.OnBufferingEventListener bufferingListener = new IQHVCPlayer.OnBufferingEventListener() {
        @Override
        public void onBufferingStart(int playerId) {
            IVideoRenderItemCallback cb = callbackRef.get();
            if (cb != null) cb.onBufferingStart();
        }

        @Override
        public void onBufferingProgress(int playerId, int precent) {
            IVideoRenderItemCallback cb = callbackRef.get();
            if (cb != null) cb.onBufferingProgress(precent);
        }

        @Override
        public void onBufferingStop(int playerId) {
            IVideoRenderItemCallback cb = callbackRef.get();
            if (cb != null) cb.onBufferingStop();
        }
    };
    private IQHVCPlayer.OnCompletionListener completionListener = new IQHVCPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(int playerId) {

            IVideoRenderItemCallback cb = callbackRef.get();
            if (cb != null) cb.onCompletion();
        }
    };
    private IQHVCPlayer.OnVideoSizeChangedListener videoSizeListener = new IQHVCPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int cb_handle, int width, int height) {
            LivingLog.e(TAG, "onVideoSizeChanged handle=" + cb_handle + " w=" + width + " h=" + height + " info=" + renderInfo);
            IVideoRenderItemCallback iVideoRenderItemCallback = callbackRef.get();
            if (iVideoRenderItemCallback != null) {
                iVideoRenderItemCallback.onSizeChanged(width, height);
            }
        }
    };
    private IQHVCPlayer.OnErrorListener errorListener = new IQHVCPlayer.OnErrorListener() {
        @Override
        public boolean onError(int playerId, int what, int extra) {
            LivingLog.log(TAG, "onError what=" + what + " extra=" + extra);
            IVideoRenderItemCallback cb = callbackRef.get();
            if (cb != null) cb.onError(what, extra);
            // Returning false reports the error as not consumed. The callback has already been
            // told.
            return false;
        }
    };

    /**
     * Replaces any earlier callback. Listeners read the reference on each event, so the change
     * applies to the next event.
     */
    public void setCallback(IVideoRenderItemCallback cb1) {
        callbackRef = new WeakReference<>(cb1);
    }

    @Override
    public void setHandle(long handle) {
        this.handle = handle;
        // Reapplies a volume indication that was requested earlier, so the listener gets attached
        // if a player now exists.
        if (volumeIndicationEnabled) {
            enableAudioVolumeIndication(true);
        }

    }

    @Override
    public void setSurface(SurfaceTexture st, int w, int h) {
        LivingLog.e(TAG, "setSurface " + st + " w=" + w + " h=" + h);
        surfaceTexture = st;
        this.surfaceWidth = w;
        this.surfaceHeight = h;
        updateSurface("out", st);
    }

    /**
     * Only the weak reference is kept. start uses getContext to build the player, so init must be
     * called first.
     */
    public void init(Context ctx) {
        this.contextRef = new WeakReference<Context>(ctx);
    }

    @Override
    public void stopRecordAAC() {
        // Removes the PCM listener installed by startRecordAudio.
        if (player != null) {
            player.setOnAudioPCMListener(null);
        }
    }

    @Override
    public void startRecordAudio() {
        // Each call installs a new listener whose sequence starts again at 0. The call does
        // nothing while no player exists.
        if (player != null) {
            player.setOnAudioPCMListener(new IQHVCPlayerAdvanced.OnAudioPCMListener() {

                private long sequence = 0;

                @Override
                public void onAudioPCM(int playerId, int channelId, ByteBuffer pcmBuf,
                                       long timeUs, int samplesPerSec, int channelCount, int bitsPerSample) {
                    // keep the sequence strictly increasing even when timestamps repeat
                    if (sequence >= timeUs) {
                        // Example: timestamps 1000, 1000, 1000, 2000 give sequences 1000, 1001,
                        // 1002, 2000. A later timestamp of 1500 then gives 2001.
                        sequence++;
                    } else {
                        sequence = timeUs;
                    }
                    if (callbackRef == null) return;
                    IVideoRenderItemCallback cb = callbackRef.get();
                    // pcmBuf.limit() is passed as the byte count of the PCM data.
                    if (cb != null)
                        cb.onCapAudioPCM((int) handle, pcmBuf.limit(), pcmBuf, sequence, channelCount, samplesPerSec, bitsPerSample);
                }
            });
        }
    }

    @Override
    public void setMute(boolean mute) {
        try {
            // The flag is stored first so a player created later by start gets the same state
            // through setMute(renderInfo.disableAudio). With renderInfo null this line throws, the
            // catch logs it, and the player is left unchanged.
            renderInfo.disableAudio = mute;
            if (player != null) {
                player.setMute(mute);
            }
        } catch (Exception e) {
            Log.e(TAG, "setMute " + mute, e);
        }
    }

    @Override
    public void setInBackground(boolean inback) {
        // The player's render switch is only touched once it reports a nonzero player id.
        if (player != null && player.getPlayerId() != 0) {
            try {
                player.disableRender(inback);
            } catch (Throwable e) {
                LivingLog.log(TAG, "setInBackground " + e, e);
            }
        }
        // Going to the background detaches the surface. Returning attaches the stored surface
        // again, if there is one.
        if (inback) {
            updateSurface("inBackground", null);
        } else {
            if (surfaceTexture != null) {
                updateSurface("backfromBackground", surfaceTexture);
            }
        }
    }

    @Override
    public void stop(int uidOrRid) {
        // The Exception is logged so the caller's stack shows up in the log.
        LivingLog.logException(TAG, "stop " + renderInfo, new Exception("log"));
        // The argument reaches StopPlayerTask and then player.stop. setRenderInfo passes 0 here.
        VideoRenderEngine.handler.post(new StopPlayerTask(uidOrRid));
        try {
            // This runs at once on the caller's thread, before the posted task, so the surface is
            // detached while the old player may still exist.
            updateSurface("stop", null);
        } catch (Exception e) {
            LivingLog.log(TAG, "stop", e);
        }
        audioVolume = 0;
    }

    @Override
    public void start(int channelId) {
        // Without stream info there is nothing to open, so nothing is posted.
        if (renderInfo == null) return;
        markStarted();
        VideoRenderEngine.handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because renderInfo can be cleared between posting and running.
                if (renderInfo == null) return;
                // Only builds a player when none exists, so repeated starts are no-ops until a
                // StopPlayerTask has cleared the field.
                if (player == null) {
                    // Both sn and usign are required. Without them no player is built and start
                    // can be called again later.
                    if (TextUtils.isEmpty(renderInfo.sn) || TextUtils.isEmpty(renderInfo.usign)) {
                        Log.e(TAG, "start sn = " + renderInfo.sn + "  usign=" + renderInfo.usign);
                        return;
                    }
                    player = new QHVCPlayer(getContext());
                    // This object receives the player's output through ILiveCloudDisplay.
                    player.setDisplay(CloudPlayerRender.this);
                    try {
                        Map<String, Object> params = new HashMap<String, Object>();
                        // Decode mode 11 is used when isHardDecoding is set, otherwise 10.
                        if (renderInfo.isHardDecoding) {
                            params.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 11);
                        } else {
                            params.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 10);
                        }
                        // With disableVideo set, only the audio stream is requested.
                        if (renderInfo.disableVideo) {
                            params.put("com.qihoo.videocloud.QHVCPlayer.streamType", "audio");
                        } else {
                            params.put("com.qihoo.videocloud.QHVCPlayer.streamType", "all");
                        }
                        if (renderInfo.isForcePlayH264) {
                            params.put("com.qihoo.videocloud.QHVCPlayer.schedule_encode_type", "h264");
                        }
                        // The test environment always uses the test schedule URL. Otherwise the
                        // key is only added when scheduleUrl is non-empty.
                        if (HttpConstant.testEnvironment) {
                            params.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrlTest);
                        } else {
                            if (TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl))
                                ;
                            else {
                                params.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrl);
                            }
                        }
                        // SEI analysis is switched on so seiMetaListener and
                        // customizeSeiMetaListener receive data.
                        params.put("com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSei", true);
                        // An empty channel falls back to the literal placeholder string.
                        String channel = TextUtils.isEmpty(renderInfo.channel) ? "YOUR_CHANNEL" : renderInfo.channel;
                        player.setDataSource(0, renderInfo.sn, channel, renderInfo.usign, params);
                    } catch (Exception e) {
                        LivingLog.log(TAG, "setDataSource " + renderInfo.sn, e);
                        player.release();
                        player.setDisplay(null);
                        player = null;
                        return;
                    }
                    // Listeners are registered before prepareAsync so the prepared callback
                    // reaches preparedListener.
                    player.setOnPreparedListener(preparedListener);
                    player.setOnInfoListener(infoListener);
                    player.setOnBufferingEventListener(bufferingListener);
                    player.setOnCompletionListener(completionListener);
                    player.setOnErrorListener(errorListener);
                    player.setOnVideoSizeChangedListener(videoSizeListener);
                    player.setOnSeiMetaListener(seiMetaListener);
                    player.setOnCustomizeSeiMetaListener(customizeSeiMetaListener);
                    // Room 0 means no group. Otherwise the absolute value is used, so roomID -7
                    // joins group 7.
                    if (renderInfo.roomID != 0) {
                        player.addToGroup(Math.abs(renderInfo.roomID));
                    }

                    player.prepareAsync();

                    // Applies the stored mute flag to the new player.
                    setMute(renderInfo.disableAudio);
                }
            }

        });
    }


    @Override
    public void setRenderInfo(RenderItemInfo info) {
        LivingLog.log(TAG, "setRenderInfo  old=" + renderInfo + "  new=" + info, new Exception("log"));
        // A restart is only decided when both old and new info exist. Example: same sn with
        // disableVideo going from false to true gives true, and a different sn always gives true.
        boolean isChanged = false;
        if (info != null && renderInfo != null) {
            if (!TextUtils.equals(renderInfo.sn, info.sn)) {
                isChanged = true;
            } else {
                isChanged = renderInfo.disableVideo != info.disableVideo;
            }
            LivingLog.e(TAG, "setRenderInfo restart=" + isChanged + " old=" + renderInfo.sn + " new=" + info.sn);
        }
        // Stored before stop and start so the posted runnable reads the new info. A null info
        // clears the field without stopping or starting anything.
        renderInfo = info;
        if (info != null) {
            if (isChanged) {
                // stop is posted before start, so the old player is released first and the
                // runnable in start can build a new one.
                stop(0);
            }
            // Without a restart, start finds the existing player and does nothing more.
            start(0);
        }
    }

    @Override
    public void changeVirtualLiveMode(int mode) {

    }

    public Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        }
        return null;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returns false for every surface.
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
    public void reversePlay(boolean reverse) {

    }


    @Override
    public void stopCamera() {

    }

    private void markStarted() {
        inBackground = true;
    }

    /**
     * Called from StopPlayerTask, so the volume reads 0 once playback has been torn down.
     */
    private void markStopped() {
        inBackground = false;
        audioVolume = 0;
    }

    /**
     * Sets the viewport from the stored size, then hands over the surface. A null surface detaches
     * it. fromtag is only a label passed to the player, and failures are logged, not thrown.
     */
    private void updateSurface(String fromtag, SurfaceTexture st) {
        try {
            if (player != null) {
                player.setSurfaceViewport(0, 0, surfaceWidth, surfaceHeight);
                player.setSurface(fromtag, st);
            }
        } catch (Exception e) {
            LivingLog.log(TAG, "setSurface", e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(int w, int h) {
        // The new size reaches the player through updateSurface along with the stored surface.
        surfaceWidth = w;
        surfaceHeight = h;
        updateSurface("size", surfaceTexture);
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
        // Returns 0 while no player exists.
        if (player != null) {
            return player.getCurrentStreamTime();
        }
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
    public void setEndPos(long endTime) {

    }

    @Override
    public int getRotate() {
        return 0;
    }

    @Override
    public boolean isInverse() {
        return false;
    }

    private int getPlayerIdInt() {
        if (player == null) return 0;
        return player.getPlayerId();
    }

    @Override
    public int getID() {
        // Narrowing keeps only the low 32 bits, so a handle of 4294967301 gives 5.
        return (int) handle;
    }

    @Override
    public void enableAudioVolumeIndication(boolean enabled) {
        // The flag is stored even when no player exists. The listener is then attached later, when
        // setHandle runs or this method is called again.
        volumeIndicationEnabled = enabled;
        try {
            if (enabled) {
                if (player != null) {
                    // The 500 argument is passed as the listener's reporting interval. Each report
                    // overwrites the field read by getAudioVolumeIndication.
                    player.setOnAudioVolumeListener(new IQHVCPlayerAdvanced.OnAudioVolumeListener() {
                        @Override
                        public void onAudioVolume(int streamid, int audioVolume) {
                            CloudPlayerRender.this.audioVolume = audioVolume;
                        }
                    }, 500);
                }
            } else {
                if (player != null) {
                    // Passing null with interval 0 removes the volume listener.
                    player.setOnAudioVolumeListener(null, 0);
                }
            }
        } catch (IllegalArgumentException illegal) {
            LivingLog.log(TAG, "IllegalArgumentException", illegal);
        }
    }


    @Override
    public int getAudioVolumeIndication() {
        // -1 means indication is off. Otherwise it is the last reported level, and 0 after a stop.
        if (volumeIndicationEnabled) return audioVolume;
        else return -1;
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return null;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        if (player != null) {
            // Every call registers netStatsListener again before reading the information. Returns
            // null while no player exists.
            player.setOnPlayerNetStatsListener(netStatsListener);
            return player.getMediaInformation();
        }
        return null;
    }

    /**
     * Forwards the player's network statistics unchanged to the callback.
     */
    private IQHVCPlayerAdvanced.OnPlayerNetStatsListener netStatsListener = new IQHVCPlayerAdvanced.OnPlayerNetStatsListener() {
        @Override
        public void onPlayerNetStats(int streamId, long deltaTime, long videoRecvFrameCnt,
                                     long audioRecvFrameCnt, long videoRecvBytes, long audioRecvBytes,
                                     long totalRecvBytes, long totalAvPackLost, long currImgCntBuf, long currImgCacheTime) {
            IVideoRenderItemCallback callBack = callbackRef.get();
            if (callBack != null) {
                callBack.onPlayerNetStats(streamId, deltaTime, videoRecvFrameCnt, audioRecvFrameCnt,
                        videoRecvBytes, audioRecvBytes, totalRecvBytes, totalAvPackLost, currImgCntBuf, currImgCacheTime);
            }
        }
    };

    @Override
    public void setLandMode(boolean isLandMode) {

    }

    @Override
    public void setLoopInfo(long start, long end) {

    }

    @Override
    public void startRender() {

    }

    @Override
    public void stopRender() {

    }

    @Override
    public void muteLocalVideoStream(boolean disableAudio) {

    }

    /**
     * @param listener 收到媒体播放流中的 SEI（标准）信息的监听器
     */
    public void setOnSeiMetaListener(IQHVCPlayerAdvanced.OnSeiMetaListener listener) {
        // This replaces the internal forwarder on the current player only. A player built later by
        // start gets seiMetaListener again.
        if (player != null) {
            player.setOnSeiMetaListener(listener);
        }
    }

    /**
     * @param listener 收到媒体播放流中的 SEI（自定义）信息的监听器
     */
    public void setOnCustomizeSeiMetaListener(IQHVCPlayerAdvanced.OnCustomizeSeiMetaListener listener) {
        // Same rule as setOnSeiMetaListener: it applies to the current player only, and start
        // reinstalls customizeSeiMetaListener on new players.
        if (player != null) {
            player.setOnCustomizeSeiMetaListener(listener);
        }

    }

    /**
     * Tears down one player on the handler thread, using the stop type chosen when stop was
     * called.
     */
    class StopPlayerTask implements Runnable {
        private int stopType = 0;

        StopPlayerTask(int stall) {
            this.stopType = stall;
        }

        @Override
        public void run() {
            // The field is cleared first, so code running after this sees no player while the old
            // one is torn down.
            QHVCPlayer tmpPlayer = player;
            player = null;
            if (tmpPlayer != null) {
                // 清理标志位
                stopRender();
                markStopped();
                // Volume and PCM listeners are removed even though startRecordAudio and
                // enableAudioVolumeIndication might have added them.
                tmpPlayer.setOnAudioVolumeListener(null, 0);
                tmpPlayer.setOnAudioPCMListener(null);

                // Callbacks are cleared before stop and release, so no event from the old player
                // reaches this object afterwards.
                tmpPlayer.setOnPreparedListener(null);
                tmpPlayer.setOnInfoListener(null);
                tmpPlayer.setOnBufferingEventListener(null);
                tmpPlayer.setOnCompletionListener(null);
                tmpPlayer.setOnErrorListener(null);
                tmpPlayer.setOnVideoSizeChangedListener(null);
                tmpPlayer.setOnSeiMetaListener(null);
                tmpPlayer.setOnCustomizeSeiMetaListener(null);
                tmpPlayer.stop(stopType);
                tmpPlayer.release();
                // The display is detached last, after release.
                tmpPlayer.setDisplay(null);
            }
        }
    }

}
