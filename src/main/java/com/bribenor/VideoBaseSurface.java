/*
 * Plays a local .webm clip into the base surface's texture, sized and positioned from the gift
 * config stored in the same directory. init() validates the directory, reads image size, video
 * name and repeat count through the gift info manager, sizes the surface, queues the clip in the
 * player and starts it. The texture listener wraps the texture in a Surface for the player. The
 * player listener re-attaches that surface and forwards first-frame, error and completion events
 * to the caller's listener. release() and setViewportOnTarget() only act on the work thread.
 */
package com.bribenor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import com.welsatix.image.MTGiftInfoManager;
import com.welsatix.utils.MTFileUtils;
import com.aldania.entry.SGEntry;
import com.aldania.player.SGPlayerInfo;
import com.aldania.player.SGPlayerListen;
import com.nativecore.utils.LogDebug;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Objects;

/***********************************************************************************************************************
 ** VideoBaseSurface : 用于显示视频的，继承自SurfaceTextureBaseSurface
 **********************************************************************************************************************/
public class VideoBaseSurface extends SurfaceTextureBaseSurface {
    private static final String TAG = "BaseRender.VideoBaseSurface";
    private static final String FILE_SEPARATOR = "/";

    /**错误：初始化失败*/
    public static final int VIDEO_ERROR_CODE_INIT_ERROR = -1;

    public static final int VIDEO_ERROR_CODE_OK = 0;

    /**错误：文件不存在*/
    public static final int VIDEO_ERROR_CODE_FILE_NOT_EXIST = -101;

    /**错误：资源配置错误*/
    public static final int VIDEO_ERROR_CODE_BAT_CONFIG = -102;

    /**错误：播放器错误*/
    public static final int VIDEO_ERROR_CODE_PLAYER_ERROR = -103;

    public static final int VIDEO_STATE_ERROR = -1;
    public static final int VIDEO_STATE_EOF = 0;

    /**
     * Holds the parsed config; set only by a successful init() and read again by
     * setViewportOnTarget(), so that method needs init() to have succeeded first.
     */
    private MTGiftInfoManager mGiftInfoManager;
    private SGEntry mPlayer;

    /**
     * Wraps the base SurfaceTexture; it is created and released only by the texture listener.
     */
    private Surface mPlayerSurface;

    /**
     * Cleared in release() so that player callbacks arriving afterwards are dropped.
     */
    private VideoBaseSurfaceListener mListener;

    /**
     * videoUrl is a directory holding the config and the clip. Returns VIDEO_ERROR_CODE_OK or one
     * of the negative codes, and releases whatever it has already built on any failure after the
     * base init.
     */
    @SuppressLint("NewApi")
    public int init(String videoUrl, int loopTimes, VideoBaseSurfaceListener listener) {
        if (videoUrl == null || listener == null) {
            LogDebug.e(TAG, "init() error! videoUrl = " + videoUrl + ", listener = " + listener);
            return VIDEO_ERROR_CODE_INIT_ERROR;
        }

        if (!MTFileUtils.isPathExists(videoUrl)) {
            LogDebug.e(TAG, "init() error! (!MTFileUtils.isPathExists())");
            return VIDEO_ERROR_CODE_FILE_NOT_EXIST;
        }

        // The default failure code for config problems; only the missing-file cases override it.
        int errorCode = VIDEO_ERROR_CODE_BAT_CONFIG;

        // Calls the base init directly with a null handler and this class's texture listener,
        // because the public two-argument overload is disabled below.
        int ret = super.init(null, mSurfaceTextureListener);
        if (ret < 0) {
            return VIDEO_ERROR_CODE_INIT_ERROR;
        }
        mListener = listener;

        mGiftInfoManager = new MTGiftInfoManager();
        ret = mGiftInfoManager.initWithLocalVideoConfig(videoUrl);
        if (ret != 0) {
            LogDebug.e(TAG, "init() error! mGiftInfoManager.initWithLocalConfig() = " + ret);
            // -23: the config file does not exist
            if (ret == -23) {
                errorCode = VIDEO_ERROR_CODE_FILE_NOT_EXIST;
            }
            release();
            return errorCode;
        }

        // Config index 0 is the only entry used; a zero or negative size is a config error.
        final int giftImageWidth = mGiftInfoManager.getGiftImageWidth(0);
        final int giftImageHeight = mGiftInfoManager.getGiftImageHeight(0);
        if (giftImageWidth <= 0 || giftImageHeight <= 0) {
            release();
            return errorCode;
        }

        setSurfaceSize(giftImageWidth, giftImageHeight);
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setDefaultBufferSize(giftImageWidth, giftImageHeight);
        }

        String videoName = mGiftInfoManager.getVideoName(0);
        if (videoName == null || Objects.equals(videoName, "")) {
            release();
            return errorCode;
        }

        // For example, the directory "/a/gift" and the video name "fly" give "/a/gift/fly.webm".
        String videoFileName = videoUrl + FILE_SEPARATOR + videoName + ".webm";

        File videoFile = new File(videoFileName);
        if (!videoFile.exists()) {
            release();
            return VIDEO_ERROR_CODE_FILE_NOT_EXIST;
        }

        // The listener is registered before begin() so that no early segment callbacks are missed.
        mPlayer = new SGEntry(0);
        mPlayer.set_listen(mPlayerListener);

        // The count of queued copies is loopTimes times the config repeat count, with negatives
        // clamped to 0. For example, 2 and 3 queue 6 copies with no looping, while 50 and 3 give
        // 150, which is over 100, so it becomes 0.
        loopTimes = Math.max(loopTimes, 0);
        int repeatNum = Math.max(mGiftInfoManager.getRepeatNum(0, 0), 0);
        int videoPlayTimes = loopTimes * repeatNum;
        if (videoPlayTimes > 100) {
            videoPlayTimes = 0;
        }

        // do-while always queues at least one copy, so when the count is 0 a single entry is added
        // and then looped below.
        int i=0;
        do {
            SGPlayerInfo playerInfo = new SGPlayerInfo();
            playerInfo.setUrl(videoFileName);
            playerInfo.setRangeStart(0);
            playerInfo.setRangeEnd(0);
            playerInfo.setCodecStyle(0);
            mPlayer.addMedia(playerInfo);
            i++;
        } while (i < videoPlayTimes);

        mPlayer.set_mainref(true);
        mPlayer.set_time_off(0L);

        // A count of 0 covers a zero loopTimes, a zero repeat count or the over-100 case, and all
        // of them play endlessly.
        if (videoPlayTimes == 0) {
            mPlayer.setLooping(true);
        }

        ret = mPlayer.begin(0);
        if (ret < 0) {
            release();
            return VIDEO_ERROR_CODE_PLAYER_ERROR;
        }
        return VIDEO_ERROR_CODE_OK;
    }

    @Override
    public void release() {
        // Calls from other threads are only logged and do nothing, and that includes the release()
        // calls inside init()'s failure paths.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG,"release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        super.release();

        // The listener is dropped before the player is released, so the caller gets no state
        // callback from the teardown.
        mListener = null;
        if(mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        if (mGiftInfoManager != null) {
            mGiftInfoManager.release();
            mGiftInfoManager = null;
        }
    }

    /**
     * 该方法不保证线程安全！需要调用者主动在事件线程中调用。
     */
    @Override
    public int setViewportOnTarget(BaseSurface target, BaseRender.DisplayMode mode, int x, int y, int width, int height) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG,"setViewportOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // Only LANDSCAPE and PORTRAIT are recomputed from the config; other modes pass through to
        // the base class unchanged.
        if ((mode == BaseRender.DisplayMode.LANDSCAPE || mode == BaseRender.DisplayMode.PORTRAIT)) {
            int giftImageWidth = mGiftInfoManager.getGiftImageWidth(0);
            int giftImageHeight = mGiftInfoManager.getGiftImageHeight(0);
            int giftImageType = mGiftInfoManager.getGiftImageType(0);

            // Type 0 scales the image to fit the target's height in LANDSCAPE or its width in
            // PORTRAIT, keeping the aspect ratio. For example, PORTRAIT on 1080x1920 with a
            // 720x360 image gives 1080x540 at x = 0; with startY 0.25 and no inverse, y = 1440 -
            // 540 = 900, and with inverse, y = 480.
            if (giftImageType == 0) {
                double startY = mGiftInfoManager.getGiftImageStartY(0);

                int viewportWidth;
                int viewportHeight;
                if (mode == BaseRender.DisplayMode.LANDSCAPE) {
                    // The multiplication comes before the integer division, so truncation happens
                    // only once.
                    viewportWidth = giftImageWidth * height / giftImageHeight;
                    viewportHeight = height;
                } else {
                    viewportHeight = giftImageHeight * width / giftImageWidth;
                    viewportWidth = width;
                }

                // The viewport is centred horizontally, and x goes negative when the viewport is
                // wider than the target.
                x = (width - viewportWidth) / 2;
                if (mGiftInfoManager.getGiftImageInverse(0) == 0) {
                    // Without inverse, startY is measured from the bottom as a fraction of the
                    // target height, and the viewport's bottom edge sits there; with inverse, its
                    // top edge sits at startY from the top.
                    y = (int) (height * (1.0 - startY) - viewportHeight);
                } else {
                    y = (int) (height * startY);
                }

                width = viewportWidth;
                height = viewportHeight;
                mode = BaseRender.DisplayMode.FULL;
            } else  {
                // Non-zero types take startY from a separate landscape or portrait value instead
                // of the shared one.
                double startY;
                if (mode == BaseRender.DisplayMode.LANDSCAPE) {
                    startY = mGiftInfoManager.getGiftLandscapeStartY(0);
                } else {
                    startY = mGiftInfoManager.getGiftPortraitStartY(0);
                }

                int viewportWidth;
                // Type 1 scales to the shorter side of the target and type 2 to the longer one.
                // For example, on 1080x1920 the widths are 1080 and 1920.
                switch (giftImageType) {
                    case 1:
                        viewportWidth = Math.min(width, height);
                        break;

                    case 2:
                        viewportWidth = Math.max(width, height);
                        break;

                    default:
                        // Any other image type rejects the call without touching the base
                        // viewport.
                        return -1;
                }

                int viewportHeight = giftImageHeight * viewportWidth / giftImageWidth;

                x = (width - viewportWidth) / 2;
                if (mGiftInfoManager.getGiftImageInverse(0) == 0) {
                    y = (int) (height * (1.0 - startY) - viewportHeight);
                } else {
                    y = (int) (height * startY);
                }

                width = viewportWidth;
                height = viewportHeight;
                mode = BaseRender.DisplayMode.FULL;
            }
        }

        // After recomputation the mode is FULL, and the explicit rectangle is handed to the base
        // class.
        return super.setViewportOnTarget(target, mode, x, y, width, height);
    }

    /**
     * This base-style entry point always returns -1, so callers must use the three-argument init.
     */
    @Override
    public int init(Handler handler, SurfaceTextureListener listener) {
        return -1;
    }

    private SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {

        @TargetApi(15)
        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            // Buffers take the size set in init(), because the texture may be created after
            // setSurfaceSize().
            surfaceTexture.setDefaultBufferSize(getSurfaceWidth(), getSurfaceHeight());
            mPlayerSurface = new Surface(surfaceTexture);
            // The player may not exist yet; in that case onQuerySurface and onSegPrepared attach
            // the surface later.
            if (mPlayer != null) {
                mPlayer.setSurface(mPlayerSurface);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached before the Surface is released, so it never holds a released
            // surface.
            if (mPlayer != null) {
                mPlayer.setSurface(null);
            }

            if (mPlayerSurface != null) {
                mPlayerSurface.release();
                mPlayerSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surface) {

        }

        @Override
        public void onFrameAvailable(SurfaceTexture st) {

        }

    };

    /**
     * Segment callbacks translate into this class's state codes. Only error, first frame and total
     * completion reach the caller.
     */
    private SGPlayerListen mPlayerListener = new SGPlayerListen() {

        @Override
        public void onSeekAnotherSeg(int segIndex) {

        }

        // Re-attaches the surface whenever the player asks, because the texture may have been
        // recreated since.
        @Override
        public void onQuerySurface(int segIndex) {
            if (mPlayer != null && mPlayerSurface != null) {
                mPlayer.setSurface(mPlayerSurface);
            }
        }

        @Override
        public void onErr(int segIndex, int what, int extra) {
            if (mListener != null) {
                mListener.onVideoStateChanged(VideoBaseSurface.this, VIDEO_STATE_ERROR, VIDEO_ERROR_CODE_PLAYER_ERROR);
            }
        }

        @Override
        public void onSegInfo(int segIndex, int what, int extra) {
            // Only segment 0 with info code 3 reports a first frame, so later loop copies do not
            // trigger it again.
            if (segIndex == 0 && 3 == what && mListener != null) {
                mListener.onFirstFrame();
            }
        }

        @Override
        public void onSegComplete(int segIndex) {

        }

        @Override
        public void onSegTotalComplete() {
            // VIDEO_STATE_EOF with code 0 is sent once every queued copy has played; a looping
            // player may never send it.
            if (mListener != null) {
                mListener.onVideoStateChanged(VideoBaseSurface.this, VIDEO_STATE_EOF, 0);
            }
        }

        @Override
        public void onPlayerBuffering(int percent) {

        }

        @Override
        public void onRendVideoData(int segIndex, ByteBuffer buffer, int width, int height, int format) {

        }

        // Attaching on prepare covers the case where the texture was created before the player
        // existed.
        @Override
        public void onSegPrepared(int segIndex, int width, int height) {
            if (mPlayer != null && mPlayerSurface != null) {
                mPlayer.setSurface(mPlayerSurface);
            }
        }
    };

    /**
     * Both callbacks come from the player listener, on whichever thread the player uses.
     */
    public interface VideoBaseSurfaceListener {
        void onFirstFrame();
        /**视频播放完成时回调*/
        void onVideoStateChanged(VideoBaseSurface video, int status, int errorCode);
    }
}
