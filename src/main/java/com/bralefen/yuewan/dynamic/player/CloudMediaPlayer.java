/*
 * Runs one QHVCPlayer for the single stream described by a CloudPlayerData and relays its events
 * to a weakly held MediaPlayerListener. setRenderInfo is the entry point: it stores the data and
 * calls start. On an RxJava io thread, start tears down any old player, builds a new one bound to
 * the data's texture view and prepares it asynchronously. The prepare listener then starts
 * playback, and the other listeners pass buffering, size, completion and error events to the
 * callback or the view. stop releases the player on the same io path.
 */
package com.bralefen.yuewan.dynamic.player;

import android.graphics.SurfaceTexture;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.lashou.view.buff.HandlerScheduler;
import com.bralefen.main.media.player.MediaPlayerListener;
import com.bralefen.utils.LivingLog;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CloudMediaPlayer {

    public static final String TAG = "CloudMediaPlayer";

    /**
     * Held weakly so the player does not keep the listener alive; every listener rereads it with
     * get() and skips the call once it is cleared. setCallback must run before a player starts,
     * because the listeners dereference this field directly.
     */
    private WeakReference<MediaPlayerListener> mCallback;

    /**
     * The current stream description; its sn, url, channel, size and mTextureView feed start and
     * the render hooks.
     */
    private CloudPlayerData mRenderInfo;

    /**
     * Null whenever no player exists. start's io task creates it, and excuteStopPlayer nulls it
     * after release, so each public method checks it first.
     */
    private QHVCPlayer mLiveCloudPlayer;

    public void setCallback(MediaPlayerListener callback) {
        this.mCallback = new WeakReference(callback);
    }

    /**
     * CloudPlayerData does not override equals, so this is true only for the very same data
     * object; isSame is the field-based comparison.
     */
    public boolean isSameData(CloudPlayerData data) {
        return mRenderInfo != null && mRenderInfo.equals(data);
    }

    public void setSurfaceOut() {
        if (mRenderInfo == null) return;
    }

    private void setSurface(String surface, SurfaceTexture surfacetexture) {
        if (mRenderInfo == null) return;
        LivingLog.writeLog(TAG, "setSurface from=" + surface + " sur=" + surfacetexture + " playerid=" + getPlayerId() + " width="+mRenderInfo.width+" height="+mRenderInfo.height);
        try {
            if (mLiveCloudPlayer != null) {
                mLiveCloudPlayer.setSurfaceViewport(0, 0, mRenderInfo.width, mRenderInfo.height);
                mLiveCloudPlayer.setSurface(surface, surfacetexture);
            }
        } catch (Exception e) {
            LivingLog.logError(TAG, "setSurface", e);
        }
    }

    public CloudPlayerData getRenderItemInfo() {
        return mRenderInfo;
    }

    public boolean isPlaying() {
        return mLiveCloudPlayer != null && mLiveCloudPlayer.isPlaying();
    }

    /**
     * Falls back to 0 when there is no player.
     */
    public int getCurrentPosition() {
        if (mLiveCloudPlayer != null) {
            return mLiveCloudPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public long getDuration() {
        if (mLiveCloudPlayer != null) {
            return mLiveCloudPlayer.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Turns rendering off and pauses the view's surface when going to the background, and does the
     * reverse on return. It is skipped while there is no player or its id is still 0, and errors
     * are only logged.
     */
    public void setInBackground(boolean value) {
        LivingLog.writeLog(TAG, "setInBackground " + value + " playerid=" + getPlayerId());
        if (mLiveCloudPlayer != null && mLiveCloudPlayer.getPlayerId() != 0) {
            try {
                mLiveCloudPlayer.disableRender(value);
                if (value) {
                    if (mRenderInfo != null && mRenderInfo.mTextureView != null) {
                        mRenderInfo.mTextureView.pauseSurface();
                    }
                } else {
                    if (mRenderInfo != null && mRenderInfo.mTextureView != null) {
                        mRenderInfo.mTextureView.resumeSurface();
                    }
                }
            } catch (Exception e) {
                HLog.write(TAG, "setInBackground error: " + e.getMessage());
            }
        }
    }

    /**
     * Teardown order: detach the PCM listener, stop, detach the display and release, then stop the
     * view's render. Dropping the reference last makes later calls see no player. Both stop and
     * start run this on an io thread.
     */
    private void excuteStopPlayer() {
        if (mLiveCloudPlayer != null) {
            mLiveCloudPlayer.setOnAudioPCMListener(null);
            mLiveCloudPlayer.stop(0);
            mLiveCloudPlayer.setDisplay(null);
            mLiveCloudPlayer.release();
            if (mRenderInfo != null && mRenderInfo.mTextureView != null) {
                mRenderInfo.mTextureView.stopRender();
            }
            if (mRenderInfo != null) {
                String logString = "player.stop uid = " + mRenderInfo.uid + ",sn = " + mRenderInfo.sn;
                LivingLog.writeLog(TAG, logString);
                HLog.write(TAG, logString);
            }
            mLiveCloudPlayer = null;
        }
    }

    /**
     * Returns at once when there is no player. Otherwise the release runs off the caller's thread,
     * and only failures come back, on the main thread.
     */
    public void stop(int mode) {
        if (mLiveCloudPlayer == null) return;
        // just plus map is used only to run excuteStopPlayer on Schedulers.io(); the empty string
        // carries no data.
        Observable.just("").map(new Function<String, String>() {
            @Override
            public String apply(@NonNull String s) throws Exception {
                excuteStopPlayer();
                return "";
            }
        }).subscribeOn(Schedulers.io()).observeOn(HandlerScheduler.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LivingLog.logError(TAG, "stop error", throwable);
                HLog.write(TAG, "stop error: " + throwable.getMessage());
            }
        });

    }

    public void pause() {
        if (mLiveCloudPlayer != null) {
            mLiveCloudPlayer.pause();
        }
    }

    /**
     * Calls start on the existing player, not this class's start, so no new player is built and no
     * data source is set.
     */
    public void resume() {
        if (mLiveCloudPlayer != null) {
            mLiveCloudPlayer.start();
        }
    }

    public void setMute(boolean mute) {
    }

    /**
     * 开始直播
     */
    public void start() {
        // Without render data there is nothing to play, so no io work is scheduled.
        if (mRenderInfo == null) return;
        Observable.just("").map(new Function<String, String>() {
            @Override
            public String apply(@NonNull String s) throws Exception {
                //停止正在播放的
                excuteStopPlayer();

                // excuteStopPlayer has just dropped any old player, so this branch builds a fresh
                // one.
                if (mLiveCloudPlayer == null) {
                    // An empty sn is logged as a data error, and no player is created.
                    if (TextUtils.isEmpty(mRenderInfo.sn)) {
                        String logString = "player.start data error sn = " + mRenderInfo.sn + "  uid=" + mRenderInfo.uid;
                        HLog.write(TAG, logString);
                        LivingLog.logWarn(TAG, logString);
                    } else {
                        String text = "start play, sn = " + mRenderInfo.sn + "  uid=" + mRenderInfo.uid + "  url=" + mRenderInfo.url+"  localUrl="+mRenderInfo.localUrl;
                        LivingLog.logVerboseTagged(TAG, text);
                        HLog.write(TAG, text);
                        // A non-empty localUrl takes precedence; the remote url is used only when
                        // localUrl is null or empty.
                        String finishUrl = TextUtils.isEmpty(mRenderInfo.localUrl)?mRenderInfo.url:mRenderInfo.localUrl;
                        mLiveCloudPlayer = new QHVCPlayer(BaseApplication.getContext());
                        // mTextureView must already be set on the data, since it is used here
                        // without a null check. The view and the player are linked both ways.
                        mRenderInfo.mTextureView.onPlay();
                        mRenderInfo.mTextureView.setPlayer(mLiveCloudPlayer);
                        mLiveCloudPlayer.setDisplay(mRenderInfo.mTextureView);
                        Map<String, Object> options = new HashMap<>();
                        // Decoder and render options are handed to the player as a map keyed by
                        // its own option names.
                        options.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 11);
                        options.put("com.qihoo.videocloud.QHVCPlayer.renderMode", 2);
                        // One-stream source: sn and the chosen URL go in as single-element arrays,
                        // together with the data's channel and the options.
                        mLiveCloudPlayer.setDataSource(1, new String[]{mRenderInfo.sn}, new String[]{finishUrl}, 0, mRenderInfo.channel, "", options);
                        // All listeners are attached before prepareAsync so early events are not
                        // lost; playback itself begins in mOnPrepareListener.
                        mLiveCloudPlayer.setOnPreparedListener(mOnPrepareListener);
                        mLiveCloudPlayer.setOnInfoListener(mOnInfoListener);
                        mLiveCloudPlayer.setOnBufferingEventListener(mOnBufferingEventListener);
                        mLiveCloudPlayer.setOnCompletionListener(mOnCompletionListener);
                        mLiveCloudPlayer.setOnErrorListener(mOnErrorListener);
                        mLiveCloudPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                        mLiveCloudPlayer.setOnSeekCompleteListener(new IQHVCPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(int playerId) {
                                LivingLog.writeLog(TAG, "onSeekComplete: " + playerId);
                            }
                        });
                        mLiveCloudPlayer.prepareAsync();
                    }
                }
                return "";
            }
        }).subscribeOn(Schedulers.io()).observeOn(HandlerScheduler.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {

            }
        }, new Consumer<Throwable>() {
            // Any exception thrown in the io task, including during player creation, ends up here
            // on the main thread and is only logged, without a retry.
            @Override
            public void accept(Throwable throwable) throws Exception {
                LivingLog.logError(TAG, "start error", throwable);
                String logString = "player.start error: " + throwable.getMessage();
                if (mRenderInfo != null) {
                    logString += ", uid = " + mRenderInfo.uid + ",sn = " + mRenderInfo.sn;
                }
                HLog.write(TAG, logString);
            }
        });

    }

    /**
     * Counts automatic restarts made from onError. Only setRenderInfo resets it to 0, so each data
     * object gets at most three restarts.
     */
    private int retryTime = 0;

    /**
     * The callback is read once, so onPrepare and onStart go to the same listener or to none; the
     * player is started between the two calls.
     */
    private IQHVCPlayer.OnPreparedListener mOnPrepareListener = new IQHVCPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            try {
                MediaPlayerListener callback = mCallback.get();
                if (callback != null) {
                    callback.onPrepare();
                }

                if (mLiveCloudPlayer != null) {
                    mLiveCloudPlayer.start();
                }

                if (callback != null) {
                    callback.onStart();
                }
            } catch (Exception e) {
                LivingLog.logError(TAG, "onPrepared error!", e);
                HLog.write(TAG, "onPrepared erro: " + e.getMessage());
            }
        }
    };

    private IQHVCPlayer.OnInfoListener mOnInfoListener = new IQHVCPlayer.OnInfoListener() {
        @Override
        public void onInfo(int playerId, int what, int extra) {
            // Handles codes by number: 2001 and 2014 pause the view's surface, 2010 asks the view
            // to render unless the player is paused, and 2013 is only logged. Other codes are
            // ignored.
            switch (what) {
                case 2001:
                    if (mRenderInfo != null && mRenderInfo.mTextureView != null) {
                        mRenderInfo.mTextureView.pauseSurface();
                    }

                    break;

                case 2013:
                    LivingLog.logWarn(TAG, "dvrender err");
                    break;
                case 2010:
                    if (mRenderInfo != null && mRenderInfo.mTextureView != null) {
                        if (mLiveCloudPlayer != null && !mLiveCloudPlayer.isPaused()) {
                            mRenderInfo.mTextureView.render_proc(1, 0);
                        }
                    }
                    break;
                case 2014:
                    if (mRenderInfo != null && mRenderInfo.mTextureView != null) {
                        mRenderInfo.mTextureView.pauseSurface();
                    }
                    break;
            }
        }
    };

    /**
     * Start and stop report buffering true or false with 0 percent; progress events pass the
     * player's percent through and stay flagged as buffering.
     */
    private IQHVCPlayer.OnBufferingEventListener mOnBufferingEventListener = new IQHVCPlayer.OnBufferingEventListener() {
        @Override
        public void onBufferingStart(int playerId) {
            MediaPlayerListener callback = mCallback.get();
            if (callback != null) {
                callback.onBufferingUpdate(true, 0);
            }
        }

        @Override
        public void onBufferingProgress(int playerId, int percent) {
            MediaPlayerListener callback = mCallback.get();
            if (callback != null) {
                callback.onBufferingUpdate(true, percent);
            }

        }

        @Override
        public void onBufferingStop(int playerId) {
            MediaPlayerListener callback = mCallback.get();
            if (callback != null) {
                callback.onBufferingUpdate(false, 0);
            }
        }
    };

    /**
     * Rewinds to 0 and reports (false, true), while onError reports (true, true) for the same
     * callback method.
     */
    private IQHVCPlayer.OnCompletionListener mOnCompletionListener = new IQHVCPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(int playerId) {
            if (mLiveCloudPlayer != null) {
                mLiveCloudPlayer.seekTo(0);
            }
            MediaPlayerListener callback = mCallback.get();
            if (callback != null) {
                callback.onPlayerComplete(false, true);
            }
        }
    };

    private IQHVCPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IQHVCPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int playerId, int width, int height) {

            LivingLog.writeLog(TAG, String.format("onVideoSizeChanged, width : %d, height: %d", width, height));
            if (mRenderInfo != null && mRenderInfo.mTextureView != null) {
                // Float division, for example 720 by 1280 gives 0.5625; a height of 0 yields
                // Infinity or NaN instead of throwing.
                float ratio = (float) width / (float) height;
                mRenderInfo.mTextureView.setVideoRatio(ratio);
            }

            MediaPlayerListener callback = mCallback.get();
            if (callback != null) {
                callback.onVideoSizeChanged(width, height);
            }
        }
    };

    /**
     * Logs the error, tells the callback that playback ended in error, then restarts through start
     * while retries remain. With retryTime at 0, 1 and 2 it restarts and ends at 3, after which
     * errors are only reported.
     */
    private IQHVCPlayer.OnErrorListener mOnErrorListener = new IQHVCPlayer.OnErrorListener() {
        @Override
        public boolean onError(int player_id, int what, int extra) {
            String logString = "onError what=" + what + " extra=" + extra;
            if (mRenderInfo != null) {
                logString += ", uid = " + mRenderInfo.uid + ",sn = " + mRenderInfo.sn;
            }
            LivingLog.logWarn(TAG, logString);
            HLog.write(TAG, logString);
            MediaPlayerListener callback = mCallback.get();
            if (callback != null) {
                callback.onPlayerComplete(true, true);
            }
            // 尝试是否重启
            if (mRenderInfo != null) {
                if (retryTime < 3) {
                    start();
                    retryTime++;
                }
            }
            return false;
        }
    };

    private IQHVCPlayerAdvanced.OnPlayerNetStatsListener mOnPlayerNetStatsListener = new IQHVCPlayerAdvanced.OnPlayerNetStatsListener() {
        @Override
        public void onPlayerNetStats(int playerId, long device_download_speed, long network_download_speed, long video_total_bytes, long video_total_download_bytes, long audio_total_bytes, long audio_total_download_bytes, long current_play_time_s, long end_play_time_s, long buffer_play_s) {
            MediaPlayerListener callback = mCallback.get();
        }
    };

    /**
     * A new data object with the same sn is ignored while a player exists, so the running stream
     * is not restarted. Anything else replaces the data, resets retries and starts; null clears
     * the data and starts nothing.
     */
    public void setRenderInfo(CloudPlayerData renderInfo) {
        if (renderInfo != null && mRenderInfo != null
                && TextUtils.equals(mRenderInfo.sn, renderInfo.sn)
                && mLiveCloudPlayer != null) {
            return;
        }
        this.mRenderInfo = renderInfo;
        retryTime = 0;
        if (mRenderInfo != null) {
            start();
        }
    }

    /**
     * 0 stands for no player, the same value setInBackground treats as not ready.
     */
    private long getPlayerId() {
        return mLiveCloudPlayer == null ? 0 : mLiveCloudPlayer.getPlayerId();
    }

}
