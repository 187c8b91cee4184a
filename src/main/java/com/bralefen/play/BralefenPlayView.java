/*
 * A RelativeLayout that wraps a QHVCPlayer, a texture view and a cover image, and plays either an
 * on-demand url or a live stream picked by a stream id. Playback goes through play or
 * setLiveSource followed by startPlay. If the view is not yet attached, the request is kept in
 * pendingPlay and replayed by onAttachedToWindow. Detaching either releases the player or, with
 * background play on, pauses it for a later resume. Player callbacks update the shared state
 * fields, pass events to one OnPlayStateListener, and post several view updates to the UI thread
 * through JobWorker; stop() releases and nulls the player, so each start builds a fresh one. View
 * size and video size together drive updateLayout, and static helpers read media info, thumbnails
 * and cover frames from files.
 */
package com.bralefen.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.QhvcSdkHelper;
import com.qihoo.livecloud.play.MediaInfo;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 自定义直播播放View，封装QHVCPlayer的播放接口，加入直播的事件处理
 */
public class BralefenPlayView extends RelativeLayout implements ILiveCloudDisplay {
    private static final String TAG = "BralefenPlayView";

    static {
        // Runs once when the class is first loaded, so the SDK setup happens before any instance
        // builds a QHVCPlayer.
        QhvcSdkHelper.getInstance().init3();
    }

    /**
     * Null until createPlayer runs and null again after stop() releases it, so callers check it
     * before use.
     */
    private QHVCPlayer player;
    private QHVCTextureView textureView = null;
    /**
     * Kept here so the mute state outlives player recreation: it is reapplied on prepare and on
     * live-play start, and is passed as a live-source option.
     */
    private boolean muted = false;
    /**
     * Set by startPlay and resume, and cleared by pause, stop, errors and resetPlayingState;
     * pause() acts only while this is true and paused is false.
     */
    private boolean playing = false;
    private boolean paused = false;
    private String url;
    /**
     * Milliseconds to seek to once the player is prepared; play() sets it and resume(position)
     * overwrites it.
     */
    private int startPosition;
    private String playName;
    /**
     * Last position reported by the progress callback; seekTo and startPlay read it.
     */
    private int currentPosition = 0;
    private int duration = 0;

    private ImageView coverImage = null;
    private Bitmap coverBitmap = null;
    /**
     * In milliseconds; passed only as a live-source option, and only when positive.
     */
    private int previewDuration = 1000;
    private String streamId;
    /**
     * Whether the view is in a window; startPlay reads it to choose between playing now and
     * deferring.
     */
    private AtomicBoolean attached;
    private boolean backgroundPlay;
    /**
     * One-shot flag: when false, the next unInitPlayer call only sets it back to true and leaves
     * the player alone.
     */
    private boolean mNeedUnInit = true;
    /**
     * Set when startPlay is called before attachment, so onAttachedToWindow can replay the
     * request.
     */
    AtomicBoolean pendingPlay = new AtomicBoolean(false);

    public static final int STREAM_ERROR_CODE = 7501;
    public static final int PLAYER_ERROR_CODE = 7502;

    public static final int SCALE_FIT_HEIGHT = 0;
    public static final int SCALE_FIT_WIDTH = 1;
    public static final int SCALE_ORIGINAL = 2;
    /**
     * updateLayout handles SCALE_FIT_HEIGHT and SCALE_FIT_WIDTH; any other value, SCALE_ORIGINAL
     * included, leaves the ratio at 0 and the texture fills the whole view.
     */
    private int scaleMode = SCALE_FIT_WIDTH;

    /**
     * Cached on layout; the size callback records the video size only once these are non-zero.
     */
    private int viewWidth = 0, viewHeight = 0;
    private int videoWidth = 0, videoHeight = 0;
    private boolean showCover = true;
    private OnPlayStateListener playStateListener = null;

    /**
     * Receives the events relayed by bindPlayerListeners. onRenderStart and onVideoSizeChanged2
     * arrive through JobWorker.submitOnUiThread; the other events are called directly from the
     * player callbacks.
     */
    public interface OnPlayStateListener {
        void onRenderStart();
        void onProgress(int currentPosition, int duration);
        void onPrepared2();
        void onVideoSizeChanged2(int width, int height);
        void onCompletion2();
        void onError2(int errCode, int exCode);
        void onSeekComplete2();
        void onBufferingStart2();
        void onBufferingStop2();
    }

    public BralefenPlayView(Context context) {
        this(context, null);
    }

    public BralefenPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attached = new AtomicBoolean(false);
        // In the layout editor nothing is inflated, so textureView and coverImage stay null and
        // the null checks elsewhere cover that case.
        if (isInEditMode()) {
        } else
            initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            super.onAttachedToWindow();
            return;
        }
        attached.set(true);
        super.onAttachedToWindow();
        // This is a request made before attachment. Without a stream id, play(url) restarts it
        // from position 0 with no name; a live source keeps its stored url and stream id.
        if (pendingPlay.get() && !TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(streamId))
                play(url);
            else {
                startPlay();
            }
        } else {
            // With no pending request, a player is still created so later calls that check for one
            // find it.
            createPlayer();
        }
        // With background play, the detach only paused playback, so this picks it up again; resume
        // does nothing unless the view is paused.
        if (backgroundPlay)
            resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached.set(false);
        super.onDetachedFromWindow();
        // Without background play the player is stopped and released; with it, the player is kept
        // and only paused.
        if (!backgroundPlay)
            unInitPlayer();
        else
            pause();
    }

    /**
     * 设置后台播放
     */
    public void enableBackgroundPlay() {
        this.backgroundPlay = true;
    }

    protected void initView(Context context) {
        // getLayoutId can be overridden; the inflated layout must hold both ids looked up below,
        // and the texture one must be a QHVCTextureView.
        inflate(context, getLayoutId(), this);
        textureView = (QHVCTextureView) findViewById(R.id.play_texture_view);
        coverImage = (ImageView) findViewById(R.id.play_cover_image);
    }

    private void createPlayer() {
        // Does nothing while a player exists; since stop() nulls the field, each playback after a
        // stop gets a new instance with freshly bound listeners.
        if (player == null) {
            player = new QHVCPlayer(getContext());
            if (textureView != null) {
                textureView.setPlayer(player);
            }
            player.setDisplay(textureView);
            bindPlayerListeners();
        }
    }

    /**
     * 是否需要反初始化
     */
    public void setNeedUninit(boolean needUnInit) {
        mNeedUnInit = needUnInit;
    }

    public void unInitPlayer() {
        LivingLog.writeLog(TAG, "unInitPlayer:mNeedUnInit:" + mNeedUnInit);
        // Skips once and re-arms, so setNeedUninit(false) protects only the next detach or call.
        if (!mNeedUnInit) {
            mNeedUnInit = true;
            return;
        }
        if (backgroundPlay) {
            // Passing null recycles the cover that may have been captured at completion in
            // background play.
            setCoverBitmap(null);
        }
        if (player != null) {
            stop();
            paused = false;
            playing = false;
        }
    }

    private void bindPlayerListeners() {
        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The stored mute state and a positive startPosition are applied before start, so
                // play(src, 3000) begins at 3 s.
                player.setMute(muted);
                if (player != null) {
                    if (startPosition > 0)
                        player.seekTo(startPosition);
                    player.start();
                }
            }
        });
        // 跳转完成
        player.setOnSeekCompleteListener(new IQHVCPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(int playerId) {
                if (playStateListener != null)
                    playStateListener.onSeekComplete2();
            }
        });
        // 播放错误
        player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int playerId, int what, int extra) {
                // Marked as not playing at once, while the release itself runs on AsyncTask's pool
                // off the callback thread.
                playing = false;
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                });
                if (playStateListener != null)
                    playStateListener.onError2(what, extra);
                return false;
            }
        });
        // 视频播放完成
        player.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(int playerId) {
                // In background play with no usable cover, the last frame is captured on the UI
                // thread and shown as the cover, and the texture is hidden behind it; startPlay
                // makes the texture visible again.
                if (backgroundPlay && (coverBitmap == null || coverBitmap.isRecycled())) {// 后台播放
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object result) {
                            try {
                                setCoverBitmap(captureFrame());
                                if (coverImage.getVisibility() == View.VISIBLE && textureView != null)
                                    textureView.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                // Completion releases the player, so another play or startPlay is needed to play
                // again.
                stop();
                if (playStateListener != null)
                    playStateListener.onCompletion2();
            }
        });
        // 视频尺寸发生改变
        player.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int playerId, final int width,
                                           final int height) {
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        // Layout and the listener are updated only once the view has a size and
                        // the video size really changed; if 1280x720 is reported twice,
                        // updateLayout runs once.
                        if (viewWidth != 0 && viewHeight != 0 && (videoWidth != width || videoHeight != height)) {
                            videoWidth = width;
                            videoHeight = height;
                            updateLayout();
                            if (playStateListener != null)
                                playStateListener.onVideoSizeChanged2(width, height);
                        }
                        // The aspect ratio is set on every report, e.g. 1280x720 gives about
                        // 1.778.
                        if (textureView != null)
                            textureView.setVideoRatio((float) width / height);
                    }
                });
            }
        });

        // 缓冲事件
        player.setOnBufferingEventListener(new IQHVCPlayer.OnBufferingEventListener() {
            @Override
            public void onBufferingStart(int playerId) {
                if (playStateListener != null)
                    playStateListener.onBufferingStart2();
            }

            @Override
            public void onBufferingProgress(int playerId, int percent) {
            }

            @Override
            public void onBufferingStop(int playerId) {
                if (playStateListener != null)
                    playStateListener.onBufferingStop2();
            }
        });
        // 进度
        player.setOnProgressChangeListener(new IQHVCPlayer.onProgressChangeListener() {
            @Override
            public void onProgressChange(int playerId, int currentTime,
                                         int duration) {
                // Stored for seekTo, startPlay and getDuration before being passed on.
                currentPosition = currentTime;
                BralefenPlayView.this.duration = duration;
                if (playStateListener != null)
                    playStateListener.onProgress(currentTime, duration);
            }
        });
        player.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            @Override
            public void onInfo(int playerId, final int what, final int extra) {
                // Events from a player other than the current one are dropped, as are all events
                // once the player is null.
                if (player == null || player.getPlayerId() != playerId)
                    return;
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        switch (what) {
                            case 2012: // 开始渲染
                                if (playStateListener != null)
                                    playStateListener.onRenderStart();
                                break;
                            case 2013: // 渲染错误
                                Log.e(TAG, "dvrender err " + extra);
                                break;
                            case 2001: // 直播开始播放
                                try {
                                    if (player != null)
                                        player.setMute(muted);
                                } catch (Exception e) {
                                    Log.e(TAG, "INFO_LIVE_PLAY_START", e);
                                }
                                break;
                            case 2014: // 保留最后一帧
                                if (textureView != null)
                                    textureView.pauseSurface();
                                break;
                            case 2010: // 不保留最后一帧
                                if (textureView != null && !paused)
                                    textureView.render_proc(1, 0);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * 切换视频源
     */
    public void play(String url) {
        play(url, 0);
    }

    /**
     * 切换视频源，并从指定位置播放
     */
    public void play(String src, int startingPointInMs) {
        play(src, startingPointInMs, null);
    }

    /**
     * 按源设置
     *
     * @param src               视频源
     * @param startingPointInMs 开始播放时间
     * @param name              播放的标题
     */
    public void play(String src, int startingPointInMs, String name) {
        // Empty or null sources are ignored and current playback continues.
        if (TextUtils.isEmpty(src)) {
            return;
        }
        src = src.trim();
        // Clearing streamId makes applyDataSource treat the url as on-demand, and the old player
        // is released before the new fields are stored.
        streamId = null;
        paused = false;
        stop();
        url = src;
        startPosition = startingPointInMs;
        playName = name;
        startPlay();
    }

    public void startPlay() {
        // Not in a window yet, so the request is remembered and onAttachedToWindow starts it.
        if (!attached.get()) {
            pendingPlay.set(true);
            return;
        }
        pendingPlay.set(false);
        createPlayer();// 播放之前重新创建
        playing = true;
        applyDataSource();
        // 添加播放所绑定的窗体
        player.setDisplay(this);
        if (player != null) {
            if (textureView != null)
                textureView.onPlay();
            player.prepareAsync();
        }
        paused = false;
        // The listener gets the last known position, with duration reset to 0 until the new player
        // reports progress.
        if (playStateListener != null && currentPosition != 0) {
            duration = 0;
            playStateListener.onProgress(currentPosition, duration);
        }
        try {
            // Undoes the hiding done at completion in background play.
            if (backgroundPlay && textureView != null && textureView.getVisibility() == View.INVISIBLE)
                textureView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    private void applyDataSource() {
        // A plain url is set as an on-demand source (type 1). A streamId plays as a live source
        // with the options below.
        if (TextUtils.isEmpty(streamId)) {
            // With no name given, the url doubles as the name.
            if (TextUtils.isEmpty(playName)) {
                playName = url;
            }
            player.setDataSource(1, url, "YOUR_CHANNEL_ID");
        } else {
            Map<String, Object> option = new HashMap<>();
            if (HttpConstant.testEnvironment) {
                option.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl",
                        "http://schedule.test.live.example/");
            }
            if (previewDuration > 0)
                option.put("com.qihoo.videocloud.QHVCPlayer.previewDuration", previewDuration);
            // Mute is put in the options so a live stream starts with the current mute state.
            option.put("com.qihoo.videocloud.QHVCPlayer.mute", muted);
            player.setDataSource(0, url, "YOUR_CHANNEL_ID", streamId, option);
        }
    }

    /**
     * 得到视频时长
     */
    public int getDuration() {
        return duration;
    }

    /**
     * 视频封面
     */
    public void setCoverBitmap(Bitmap bitmap) {
        // Null recycles the old cover. A non-null bitmap replaces it without recycling it. Null
        // does not hide the image view.
        if (bitmap == null && coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        coverBitmap = bitmap;
        if (coverImage != null && bitmap != null && !bitmap.isRecycled()) {
            try {
                coverImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 继续播放
     */
    public boolean resume(int position) {

        // Resumes only a view paused through pause() that still has a player; after stop() has
        // released the player this returns false.
        if (this.isPaused() && player != null) {
            paused = false;
            playing = true;
            if (textureView != null)
                textureView.resumeSurface();
            startPosition = position;
            // If the underlying player does not report itself paused, the source is set again
            // before starting.
            if (!player.isPaused())
                applyDataSource();
            // A position of 0 resumes where playback paused.
            if (position > 0)
                player.seekTo(position);
            player.start();
            return true;
        }
        return false;
    }

    /**
     * 继续播放
     */
    public boolean resume() {
        return resume(0);
    }

    /**
     * 暂停播放
     */
    public boolean pause() {
        LivingLog.writeLog(TAG, "pause:isPlaying:" + playing + "isPause:" + paused);
        // Only a playing, unpaused view pauses. An IllegalStateException from the player is
        // printed, but the flags still switch to paused.
        if (playing && !paused && player != null) {
            if (textureView != null)
                textureView.pauseSurface();
            try {
                player.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            paused = true;
            playing = false;
            return true;
        }
        return false;
    }

    /**
     * 移动到指定位置播放
     */
    public void seekTo(int msec) {
        if (player != null) {
            // With currentPosition at 5000, seekTo(5000) lands at 4000; at 800, a seek to 800 goes
            // through unchanged.
            try {
                // 目标位置与当前位置相同时，向前回退1秒
                if (currentPosition > 1000 && currentPosition == msec)
                    player.seekTo(currentPosition - 1000);
                else
                    player.seekTo(msec);
            } catch (IllegalStateException e) {
                Log.e(TAG,"seekTo "+msec, e);
            }
        }
    }

    /**
     * 停止播放
     */
    public synchronized void stop() {

        System.currentTimeMillis();
        // Synchronized because the error listener calls it from a pool thread while other callers
        // use the UI thread. Failures in stop or release are ignored and the field is nulled
        // anyway, so createPlayer builds a new player next time.
        if (player != null) {
            playing = false;
            paused = false;
            try {
                player.stop(0);
                player.release();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    /**
     * 重置为未播放状态
     */
    public void resetPlayingState() {
        // Clears the flags only; the player stays, and nothing happens when there is none.
        if (player != null) {
            playing = false;
            paused = false;
        }
    }

    /**
     * Stored even when no player exists, and applied to the next one on prepare or live start.
     */
    public void setMute(boolean mute) {
        muted = mute;
        if (player != null)
            try {
                player.setMute(mute);
            } catch (IllegalStateException e) {
                Log.e(TAG, "setMute", e);
            }
    }

    public void setScaleMode(int type) {
        // Takes effect on the next updateLayout, which a change in view or video size triggers.
        scaleMode = type;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * 是否已暂停
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * 生成视频的缩略图
     *
     * @param path 视频路径
     */
    private boolean generateThumbnail(String path, String thumbnailPath, int width, int height) {
        File lFile = new File(thumbnailPath);
        if (lFile.exists())
            lFile.delete();
        int result = JPlayer.genthumb(path, thumbnailPath, width, height, 0);
        if (result < 0)
            return false;
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a real size change updates the cache, and the layout is recomputed only once the
        // video size is known.
        if (viewWidth != getWidth() || viewHeight != getHeight()) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            if (videoWidth != 0 && videoHeight != 0)
                updateLayout();
        }
    }

    /**
     * Scales the video by one ratio and centers the texture and cover with margins; FIT_HEIGHT
     * takes the smaller ratio and FIT_WIDTH the larger. For a 1080x1920 view and 1280x720 video,
     * rWR is 0.84375 and rHR about 2.667: FIT_HEIGHT gives 1080x607 with top and bottom margins of
     * 656, and FIT_WIDTH gives 3413x1920 with side margins of -1166, cropping the sides.
     */
    private void updateLayout() {
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0)
            return;
        int wSize = viewWidth, hSize = viewHeight;
        float rWR = (float) viewWidth / videoWidth;
        float rHR = (float) viewHeight / videoHeight;
        float ratio = 0.0f;

        if (rWR >= rHR) {
            switch (scaleMode) {
                case SCALE_FIT_HEIGHT:
                    ratio = rHR;
                    break;
                case SCALE_FIT_WIDTH:
                    ratio = rWR;
                    break;
            }
        } else if (rWR < rHR) {
            switch (scaleMode) {
                case SCALE_FIT_HEIGHT:
                    ratio = rWR;
                    break;
                case SCALE_FIT_WIDTH:
                    ratio = rHR;
                    break;
            }
        }

        // A ratio of 0, from any mode other than the two fit modes, keeps the full view size.
        if (ratio != 0) {
            wSize = (int) (videoWidth * ratio);
            hSize = (int) (videoHeight * ratio);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wSize, hSize);
        if (wSize != viewWidth) {
            params.setMargins((viewWidth - wSize) / 2, 0, (viewWidth - wSize) / 2, 0);
        }
        if (hSize != viewHeight) {
            params.setMargins(0, (viewHeight - hSize) / 2, 0, (viewHeight - hSize) / 2);
        }
        if (textureView != null)
            textureView.setLayoutParams(params);

        // The cover takes the same size and margins only while showCover is set.
        if (coverImage != null && showCover) {
            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(wSize, hSize);
            if (wSize != viewWidth) {
                coverParams.setMargins((viewWidth - wSize) / 2, 0, (viewWidth - wSize) / 2, 0);
            }
            if (hSize != viewHeight) {
                coverParams.setMargins(0, (viewHeight - hSize) / 2, 0, (viewHeight - hSize) / 2);
            }
            coverImage.setLayoutParams(coverParams);
        }
    }

    public void setShowCover(boolean showCover) {
        // Read only by updateLayout, so it affects the next layout pass.
        this.showCover = showCover;
    }

    protected int getLayoutId() {
        return R.layout.bralefen_play_view;
    }

    /**
     * 生成视频的缩略图
     *
     * @param videoPath 视频路径
     * @param thumbnail 缩略图保存路径
     * @param width     缩略图宽度
     * @param height    缩略图高度
     * @return true:success,false failed
     */
    public static boolean generateThumbnailWithFlags(String videoPath, String thumbnail, int width, int height, int storeCount) {
        // An existing file at that path is deleted first, so an earlier file there is not left in
        // place.
        File lFile = new File(thumbnail);
        if (lFile.exists())
            lFile.delete();
        // A negative result means failure; storeCount is passed to genthumb as its last argument.
        int result = JPlayer.genthumb(videoPath, thumbnail, width, height, storeCount);
        if (result < 0) {
            Log.e(TAG, "JPlayer.genthumb ERROR videoPath=" + videoPath + " jpgPath=" + thumbnail);
            return false;
        }
        return true;
    }

    /**
     * 得到视频信息
     */
    public static MediaInfo getMediaInfo(String path) {
        // Returns null when the native probe returns a negative value.
        MediaInfo mInfo = new MediaInfo();
        int result = JPlayer.getmediaInfo(path, mInfo);
        if (result < 0)//不是视频
            mInfo = null;
        return mInfo;
    }

    /**
     * 得到视频时长
     */
    public static long getMediaDuration(String path) {
        MediaInfo mInfo = new MediaInfo();
        int result = JPlayer.getmediaInfo(path, mInfo);
        // Stays 0 when the probe fails.
        long duration = 0;
        if (result >= 0) {//是视频
            duration = mInfo.getDuration();
        }
        return duration;
    }

    @Override
    public void setHandle(long handle) {
        // The passed handle is not used; the current player's id is forwarded instead, and nothing
        // happens if either the texture view or the player is missing.
        if (textureView != null && player != null)
            textureView.setHandle(player.getPlayerId());
    }

    @Override
    public void startRender() {
    }

    @Override
    public void stopRender() {
    }

    public long getPlayerId() {
        // 0 means there is no player.
        if (player == null)
            return 0;
        else
            return player.getPlayerId();
    }

    public void setOnPlayStateListener(OnPlayStateListener l) {
        playStateListener = l;
    }

    public Bitmap captureFrame() {
        try {
            // Grabbed at the stored video size; any exception, a missing texture view included,
            // yields null.
            return textureView.getBitmap(videoWidth, videoHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPreviewDuration(int duration) {
        // Read when a live source is applied, so it affects the next startPlay.
        previewDuration = duration;
    }

    public void setLiveSource(String urlString, String id) {
        // Only stores the source; startPlay must be called to play it, and play() would clear the
        // stream id.
        url = urlString;
        streamId = id;
    }

    public void setRoundCorner(float radius) {
        try {
            // Outline clipping needs API 21; on older versions, or on any exception, the corners
            // stay square.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && textureView != null) {
                textureView.setOutlineProvider(new BralefenPlayViewOutlineProvider(radius));
                textureView.setClipToOutline(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        try {
            if(player != null) {
                // Rendering is turned off whenever the window is not visible and turned back on
                // when it is; the player itself is not paused.
                player.disableRender(visibility != VISIBLE);
            }
        } catch (IllegalStateException e) {
            LivingLog.logError(TAG,"onWindowVisibilityChanged", e);
        }
    }

    /**
     * Saves the video's frame nearest timeMs to coverPath as a JPEG; a width or height of 0 keeps
     * the frame's own size. Nothing is written when the frame can't be read.
     */
    public static void saveVideoCover(String videoPath, String coverPath, int width, int height, int timeMs) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, and multiplying by 1000L in long avoids int
            // overflow: 3,000,000 ms becomes 3,000,000,000 µs, past int range. OPTION_CLOSEST_SYNC
            // takes the nearest sync frame, which need not match the time exactly.
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null && width > 0 && height > 0) {
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            if (frame != null) {
                com.bralefen.utils.BitmapUtilsLite.saveBitmap(frame, new File(coverPath), 100, true, Bitmap.CompressFormat.JPEG);
            }
        } catch (RuntimeException e) {
            LivingLog.e("BralefenPlayView", "frame extraction failed: " + e);
        } finally {
            try {
                // Released in finally, so the retriever is freed both on success and after a
                // caught failure.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
