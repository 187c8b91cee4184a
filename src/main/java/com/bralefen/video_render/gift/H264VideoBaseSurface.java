/*
 * Plays an H.264 gift video with QHVCPlayer, driven by the Video2BaseSurface base class through
 * the playerInterface adapter that initPlayer and initPlayerWithUrl hand to the base init. When
 * the base calls setDataSource, startPlayer creates and configures the player and registers the
 * listener fields. Those listeners forward player events to playerListener, resize the viewport,
 * and either loop or report completion. The player, the texture, the video size and the
 * dataSourceSet and paused flags are shared by the adapter, the listeners and the public methods.
 * releasePlayer resets them all, so a later setDataSource starts from a fresh player.
 */
package com.bralefen.video_render.gift;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.info.H5PlayVideoInfo;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.video_render.player.QHVCPlayerCache;
import com.bralefen.video_render.utils.GiftUtils;
import com.bribenor.Video2BaseSurface;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Also exposes the IH5PlayContorlInterface controls; the base's state changes reach the H5
 * stateListener only through videoStateListener.
 */
public class H264VideoBaseSurface extends Video2BaseSurface implements IH5PlayContorlInterface, ILiveCloudDisplay {
    private static final String bizTag = "short_video_bralefen";
    private static final String logTag = "H264VideoBaseSurface";
    /**
     * Receives forwarded player events; set through playerInterface.setListener and cleared in
     * release().
     */
    private PlayerListener playerListener = null;

    /**
     * Null until startPlayer creates it. releasePlayer sets it back to null before tearing the old
     * instance down.
     */
    private QHVCPlayer player;
    private long handle = 0;
    /**
     * Read by completionListener. releasePlayer always resets it to false, so looping must be set
     * again after each release.
     */
    private boolean looping = false;
    private Context context = null;
    private Handler handler = null;
    /**
     * The last texture given to setSurface. It is kept so info code 2010 can bind it again, and it
     * is released in release().
     */
    private SurfaceTexture surfaceTexture = null;
    /**
     * Stays 0 until the first size-change callback; used as the viewport size every time a surface
     * is bound.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * True from startPlayer until releasePlayer; pause() does nothing while it is false.
     */
    private boolean dataSourceSet = false;
    /**
     * Guards against pausing twice. Cleared by start, startPlayer and releasePlayer.
     */
    private boolean paused = false;

    /**
     * Maps a base state of 0 to completion and any other state to an error carrying the error
     * code, each reported with the current videoInfo.
     */
    private Video2BaseSurfaceListener videoStateListener = new Video2BaseSurfaceListener() {
        @Override
        public void onFirstFrame() {
        }

        @Override
        public void onVideoStateChanged(Video2BaseSurface surface, int state, int error) {
            if (state != 0) {
                LogManagerLite.getInstance().log("gift show error=" + error);
                if (stateListener != null) {
                    stateListener.onError(videoInfo, error);
                }
            } else {
                if (stateListener != null) {
                    stateListener.onCompletion(videoInfo);
                }
            }
        }
    };

    /**
     * Adapter the base class drives. Each method reads player into a local once, so the null check
     * and the call use the same instance.
     */
    private PlayerInterface playerInterface = new PlayerInterface() {
        // The last URL opened, kept so restart() can reopen it.
        private String dataSource = null;

        @Override
        public void setListener(PlayerListener listener) {
            playerListener = listener;
        }

        @Override
        public void reset() {
            QHVCPlayer p = player;
        }

        @Override
        public boolean setDataSource(String url) {
            dataSource = url;
            // Returns true as soon as a player exists, even when setDataSource inside startPlayer
            // threw and was only logged.
            return startPlayer(url);
        }

        @Override
        public void setLooping(boolean enable) {
            looping = enable;
        }

        @Override
        public void prepareAsync() {
            QHVCPlayer p = player;
            if (p != null) {
                p.prepareAsync();
            }
        }

        @Override
        public boolean setSurface(SurfaceTexture texture) {
            // Stored even when no player exists yet, so a later info 2010 can bind it.
            surfaceTexture = texture;
            try {
                QHVCPlayer qhvcPlayer = player;
                if (qhvcPlayer != null) {
                    // The viewport is set before the surface; before any size callback it is 0x0.
                    qhvcPlayer.setSurfaceViewport(0, 0, videoWidth, videoHeight);
                    qhvcPlayer.setSurface("h264", texture);
                }
            } catch (Exception e) {
                LivingLog.logError(logTag, "setSurface", e);
            }
            // Returns false on every path, including a successful bind.
            return false;
        }

        @Override
        public void start() {
            QHVCPlayer p = player;
            if (p != null) {
                p.start();
                // paused is cleared only when a player was actually started.
                paused = false;
            }
        }

        @Override
        public void pause() {
            // Pausing before a data source is set, or while already paused, is a no-op.
            if (!dataSourceSet) {
                return;
            }
            if (paused) {
                return;
            }
            QHVCPlayer p = player;
            if (p != null) {
                p.pause();
                paused = true;
            }
        }

        @Override
        public void stop() {
            releasePlayer();
        }

        @Override
        public void restart() {
            releasePlayer();
            setDataSource(dataSource);
            QHVCPlayer p = player;
            if (p != null) {
                p.prepareAsync();
            }
        }
    };

    private IQHVCPlayer.OnPreparedListener preparedListener = new IQHVCPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            if (playerListener != null) {
                playerListener.onPrepared();
            }
        }
    };

    private IQHVCPlayer.OnInfoListener infoListener = new IQHVCPlayer.OnInfoListener() {
        @Override
        public void onInfo(int id, int what, int extra) {
            // Code 2010 binds the stored texture again with the command "query". Code 2014
            // detaches by passing a null texture with "pause". Other codes are ignored.
            switch (what) {
                case 2010:
                    if (surfaceTexture != null) {
                        bindSurface("query", surfaceTexture);
                    }
                    break;
                case 2014:
                    bindSurface("pause", null);
                    break;
            }
        }
    };

    private IQHVCPlayer.OnBufferingEventListener bufferingListener = new IQHVCPlayer.OnBufferingEventListener() {
        @Override
        public void onBufferingStart(int id) {

        }

        @Override
        public void onBufferingProgress(int id, int percent) {

        }

        @Override
        public void onBufferingStop(final int id) {
        }
    };

    private IQHVCPlayer.OnCompletionListener completionListener = new IQHVCPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final int id) {
            // When looping, playback seeks back to 0 and playerListener is not told of the
            // completion.
            if (looping) {
                player.seekTo(0);
            } else {
                if (playerListener != null) {
                    playerListener.onCompletion();
                }
            }
        }
    };

    private IQHVCPlayer.OnVideoSizeChangedListener videoSizeListener = new IQHVCPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int playerId, int width, int height) {
            // The listener is notified before the stored size and viewport are updated.
            if (playerListener != null) {
                playerListener.onVideoSizeChanged(width, height);
            }

            videoWidth = width;
            videoHeight = height;
            if (player != null) {
                player.setSurfaceViewport(0, 0, videoWidth, videoHeight);
            }
        }
    };

    private IQHVCPlayer.OnErrorListener errorListener = new IQHVCPlayer.OnErrorListener() {
        @Override
        public boolean onError(final int id, final int what, final int extra) {
            if (playerListener != null) {
                playerListener.onError(what, extra);
            }
            return false;
        }
    };

    private IQHVCPlayerAdvanced.OnPlayerNetStatsListener netStatsListener = new IQHVCPlayerAdvanced.OnPlayerNetStatsListener() {
        @Override
        public void onPlayerNetStats(final int id,
                                     final long received_tcp_bytes,
                                     final long received_udp_bytes,
                                     long real_played_tcp_bytes,
                                     long real_played_udp_bytes,
                                     long played_time_timestamp,
                                     long remaining_bytes,
                                     long remaining_time,
                                     long file_size,
                                     long bitrate) {

        }
    };
    /**
     * Passed back in every stateListener callback.
     */
    private H5PlayVideoInfo videoInfo = null;
    private IH5PlayStateListener stateListener = null;

    public H264VideoBaseSurface(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Defaults to muted. It is applied when a player is created, so a setVideoInfo before
     * startPlayer decides the initial mute.
     */
    private boolean muted = true;

    /**
     * The player is released before the base, then the handler, the texture and the listener are
     * dropped.
     */
    @Override
    public void release() {
        releasePlayer();
        super.release();
        this.handler = null;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        this.playerListener = null;
    }

    /**
     * Passes the caller's listener to the base instead of videoStateListener, so stateListener
     * gets no base state changes on this path.
     */
    public int initPlayer(String url, int sleep, Video2BaseSurfaceListener listener) {
        return init(url, sleep, playerInterface, this.handler, listener);
    }

    /**
     * Both branches make the same call, routing base state changes to stateListener through
     * videoStateListener.
     */
    public int initPlayerWithUrl(String url, int sleep, boolean loop) {
        if (loop) {
            return initWithUrl(url, sleep, playerInterface, this.handler, videoStateListener);
        }
        return initWithUrl(url, sleep, playerInterface, this.handler, videoStateListener);
    }

    /**
     * Used by the info listener to attach or detach a texture. The viewport is reapplied first
     * with the current size, and nothing happens without a player.
     */
    public void bindSurface(String cmd, SurfaceTexture texture) {
        QHVCPlayer p = player;
        if (p != null) {
            p.setSurfaceViewport(0, 0, videoWidth, videoHeight);
            p.setSurface(cmd, texture);
        }
    }

    /**
     * Reuses an existing player, so a repeated startPlayer keeps the same instance and only sets
     * its data source again.
     */
    private void createPlayer() {
        if (player == null) {
            player = new QHVCPlayer(context);

            player.setMute(muted);
        }
    }

    private boolean startPlayer(String url) {
        // The flag is set before creation, so it stays true even if no player results.
        dataSourceSet = true;
        createPlayer();
        if (player != null) {
            player.setDisplay(this);
            // The URL is rewritten first, then the cache resolves the final play URL from both the
            // original and the rewritten form at the Gift cache level.
            String newUrl = GiftUtils.INSTANCE.replaceUrl(url);
            newUrl = QHVCPlayerCache.INSTANCE.resolvePlayUrl(url, newUrl, QHVCPlayerCache.CACHE_LEVEL.Gift.ordinal());

            try {
                Map<String, Object> initParams = new HashMap<String, Object>();
                // API level 24 (N) and above gets decode mode 11, older devices get 10.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    initParams.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 11);
                } else {
                    initParams.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 10);
                }
                initParams.put("com.qihoo.videocloud.QHVCPlayer.streamType", "all");
                // The test environment always uses the test schedule URL. Otherwise the configured
                // one is used only if non-empty, and if it is empty no schedule URL is passed.
                if (HttpConstant.testEnvironment) {
                    initParams.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrlTest);
                } else if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl)) {
                    initParams.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrl);
                }
                player.setDataSource(1, newUrl, bizTag, initParams);
            } catch (Exception ex) {
                LivingLog.logError(logTag, "setDataSource " + url, ex);
            }
            // Listeners are attached after setDataSource, whether or not it succeeded.
            player.setOnPreparedListener(this.preparedListener);
            player.setOnInfoListener(infoListener);
            player.setOnBufferingEventListener(bufferingListener);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
            player.setOnVideoSizeChangedListener(videoSizeListener);
            paused = false;
            return true;
        }
        return false;
    }

    /**
     * Safe to call with no player. It always clears looping, dataSourceSet and paused.
     */
    public void releasePlayer() {
        setLooping(false);
        QHVCPlayer p = player;
        player = null;
        if (p != null) {
            
            // Every listener is detached before stop, so callbacks raised during teardown do not
            // reach this object.
            p.setOnAudioPCMListener(null);
            
            p.setOnPreparedListener(null);
            p.setOnInfoListener(null);
            p.setOnBufferingEventListener(null);
            p.setOnCompletionListener(null);
            p.setOnErrorListener(null);
            p.setOnVideoSizeChangedListener(null);
            p.setOnSeiMetaListener(null);
            p.setOnCustomizeSeiMetaListener(null);
            // The player is stopped, then released, then its display is cleared.
            p.stop(0);
            p.release();
            p.setDisplay(null);
        }
        dataSourceSet = false;
        paused = false;
    }

    /**
     * Ignored when no player exists.
     */
    public void seekTo(int millSeconds) {
        if (player != null) {
            player.seekTo(millSeconds);
        }
    }

    @Override
    public void setLooping(boolean enable) {
        if (playerInterface != null) {
            playerInterface.setLooping(enable);
        }
    }

    @Override
    public void setHandle(long handle) {
        this.handle = handle;
    }


    // h5play method:
    @Override
    public void setVideoInfo(H5PlayVideoInfo info) {
        videoInfo = info;
        muted = videoInfo.mute;
    }

    @Override
    public int getDuration() {
        if (videoInfo != null) {
            return videoInfo.duration;
        }
        return 0;
    }

    /**
     * Two infos match only when id, url, md5, duration and loopCount are all equal. The result is
     * false when no info is stored, and info must not be null.
     */
    @Override
    public boolean isSameVideo(H5PlayVideoInfo info) {
        if (videoInfo == null) {
            return false;
        }
        if (TextUtils.equals(videoInfo.id, info.id) && TextUtils.equals(videoInfo.url, info.url) && TextUtils.equals(videoInfo.md5, info.md5) && videoInfo.duration == info.duration && videoInfo.loopCount == info.loopCount) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 even when the adapter ignored the pause.
     */
    @Override
    public int pause() {
        if (playerInterface != null) {
            playerInterface.pause();
            return 0;
        }
        return -1;
    }

    @Override
    public int start() {
        if (playerInterface != null) {
            playerInterface.start();
            return 0;
        }
        return -1;
    }

    /**
     * Takes effect immediately on an existing player, or otherwise when the next player is
     * created.
     */
    @Override
    public void setMute(boolean mute) {
        muted = mute;
        if (player != null) {
            player.setMute(muted);
        }
    }

    @Override
    public void setStateListener(IH5PlayStateListener stateListener) {
        this.stateListener = stateListener;
    }



    @Override
    public void startRender() {
        
    }

    @Override
    public void stopRender() {
        
    }
}
