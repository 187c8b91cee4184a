/*
 * Plays a video through a pluggable player into a surface texture and draws it with per-pixel
 * alpha: each decoded frame holds color in its right half and a mask in the green channel of its
 * left half, and the fragment shader merges them into one image half as wide. Setup runs through
 * init, which reads a config folder via MTGiftInfoManager to get a video path and repeat count, or
 * through initWithUrl directly. Both paths hook the player to a surface texture listener and move
 * it through the guarded state machine kept in mPlayerState. Player callbacks are moved onto the
 * thread that built the object, and results reach the client listener, through its own handler if
 * one is given. setViewportOnTarget uses the same config to size and place the video inside
 * portrait or landscape targets.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.welsatix.image.MTGiftInfoManager;
import com.welsatix.utils.MTFileUtils;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;

import java.io.File;

public class Video2BaseSurface extends SurfaceTextureBaseSurface {

    private static final String TAG = "BaseRender.Video2BaseSurface";

    /**
     * Result codes returned by init and initWithUrl; a bare -1 also comes back for null arguments,
     * a missing looper or a failed base init.
     */
    public static final int VIDEO2_ERROR_CODE_INIT_ERROR = -1;
    public static final int VIDEO2_ERROR_CODE_OK = 0;
    public static final int VIDEO2_ERROR_CODE_FILE_NOT_EXIST = -101;
    public static final int VIDEO2_ERROR_CODE_BAT_CONFIG = -102;
    public static final int VIDEO2_ERROR_CODE_PLAYER_ERROR = -103;
    /**
     * Passed as resultCode to onVideoStateChanged; with ERROR the resultExt is the player's what
     * value, with EOF it is 0.
     */
    public static final int VIDEO2_STATE_ERROR = -1;
    public static final int VIDEO2_STATE_EOF = 0;

    /**
     * Both coordinates go through 4x4 matrices, so the render can flip, crop or place the quad
     * without changing the shader.
     */
    private static final String MATRIX_VERTEX_SHADER =
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
            "}";

    // Color is taken from the right half of the frame, alpha from the green channel of the left half.
    private static final String ALPHA_FRAGMENT_SHADER_OES_2 =
            "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = vec4(texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y)).rgb, \n" +
            "        texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y)).g);\n" +
            "}";

    /**
     * Events the player reports back; Video2BaseSurface supplies its own implementation and
     * attaches it in initWithUrl.
     */
    public interface PlayerListener {
        void onPrepared();

        void onVideoSizeChanged(int width, int height);

        void onCompletion();

        boolean onError(int what, int extra);
    }

    /**
     * Player operations this class calls only through the state-guarded player* helpers, never
     * directly.
     */
    public interface PlayerInterface {
        boolean setDataSource(String url);

        void setLooping(boolean isLooping);

        void prepareAsync();

        boolean setSurface(SurfaceTexture surfaceTexture);

        void reset();

        void start();

        void pause();

        void stop();

        void restart();

        void setListener(PlayerListener listener);
    }

    /**
     * Client callbacks; these run on mListenerHandler when one is set, otherwise on the thread
     * that fires the event.
     */
    public interface Video2BaseSurfaceListener {
        void onVideoStateChanged(Video2BaseSurface baseSurface, int resultCode, int resultExt);

        void onFirstFrame();
    }

    /**
     * A state machine in the style of a media player; END (-2) means not initialized yet or
     * already released.
     */
    public static final int PLAYER_STATE_ERROR = -1;
    public static final int PLAYER_STATE_END = -2;
    public static final int PLAYER_STATE_IDLE = 0;
    public static final int PLAYER_STATE_INITIALIZED = 1;
    public static final int PLAYER_STATE_PREPARING = 2;
    public static final int PLAYER_STATE_PREPARED = 3;
    public static final int PLAYER_STATE_STARTED = 4;
    public static final int PLAYER_STATE_PAUSED = 5;
    public static final int PLAYER_STATE_STOPPED = 6;
    public static final int PLAYER_STATE_PLAYBACK_COMPLETED = 7;

    /**
     * Starts at END so every player* helper skips its action until initWithUrl sets IDLE.
     */
    int mPlayerState = -2;
    /**
     * Bound to the constructing thread's looper; player callbacks are run on that thread, and both
     * init methods refuse with -1 when it is null.
     */
    final Handler mHandler;
    PlayerInterface mPlayerInterface;
    /**
     * Null means client callbacks run inline on the thread that raised them.
     */
    Handler mListenerHandler;
    Video2BaseSurfaceListener mListener;

    private static final String FILE_SEPARATOR = "/";
    private MTGiftInfoManager mGiftInfoManager;

    private BaseGLUtils.BlendSrcType mBlendSrcType = BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA;

    int mVideoWidth;
    int mVideoHeight;
    // Remaining plays; 0 means loop forever.
    int mRepeats;

    /**
     * Must be built on a thread that has a Looper, or init can never succeed.
     */
    public Video2BaseSurface() {
        Looper currentLooper = Looper.myLooper();
        if (currentLooper != null) {
            mHandler = new Handler(currentLooper);
        } else {
            mHandler = null;
        }
    }

    private final SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        // Set once and never cleared, so onFirstFrame fires at most once for the life of this
        // object.
        private boolean mFirstFrame = false;
        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surface) {
            // Starting here or in onPrepared depends on which comes first: playerStart only acts
            // once the state is PREPARED or later, so an unprepared player is left for onPrepared
            // to start.
            playerSetSurface(surface);
            playerStart();
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surface) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Pauses before detaching so the player does not keep decoding into a surface that is
            // gone; the result of the detach is returned.
            playerPause();
            return playerSetSurface(null);
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surface) {
            if (!mFirstFrame) {
                mFirstFrame = true;
                if (mListener != null) {
                    if (mListenerHandler != null) {
                        // The bound method reference takes mListener when posted, so a later
                        // release that clears the field does not stop this delivery.
                        mListenerHandler.post(mListener::onFirstFrame);
                    } else
                        mListener.onFirstFrame();
                }
            }
        }
    };

    private final PlayerListener mPlayerListener = new PlayerListener() {

        // Runs inline when already on mHandler's thread, otherwise posts, so state changes on
        // mPlayerState stay on one thread; with no handler the event is dropped.
        private void callRunnable(Runnable r) {
            if (mHandler != null) {
                if (mHandler.getLooper() == Looper.myLooper()) {
                    r.run();
                } else mHandler.post(r);
            }
        }

        private void notifyStateChanged(int resultCode, int resultExt) {
            if (mListener != null) {
                if (mListenerHandler != null) {
                    // Copied to a local so the posted lambda still holds the listener if release
                    // clears mListener before it runs.
                    Video2BaseSurfaceListener listener = mListener;
                    mListenerHandler.post(() -> listener.onVideoStateChanged(Video2BaseSurface.this, resultCode, resultExt));
                } else mListener.onVideoStateChanged(Video2BaseSurface.this, resultCode, resultExt);
            }
        }

        @Override
        public void onPrepared() {
            callRunnable(() -> {
                // Only a PREPARING player advances; a prepare event in any other state leaves the
                // state alone, and playerStart then decides by that state.
                if (mPlayerInterface != null && mPlayerState == PLAYER_STATE_PREPARING) {
                    mPlayerState = PLAYER_STATE_PREPARED;
                }
                playerStart();
            });
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public void onVideoSizeChanged(int width, int height) {
            callRunnable(() -> {
                if (mVideoWidth != width || mVideoHeight != height) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    // The output is half the decoded width, since color and mask share each frame
                    // side by side: a 1440x1280 video gives a 720x1280 surface while the texture
                    // buffer keeps the full 1440x1280.
                    setSurfaceSize(width / 2, height);
                    if (mSurfaceTexture != null) {
                        mSurfaceTexture.setDefaultBufferSize(width, height);
                    }
                }
            });
        }

        @Override
        public void onCompletion() {
            callRunnable(() -> {
                // Moving to PLAYBACK_COMPLETED lets playerRestart below, which accepts that state,
                // act on the player.
                if (mPlayerInterface != null && mPlayerState == PLAYER_STATE_STARTED) {
                    mPlayerState = PLAYER_STATE_PLAYBACK_COMPLETED;
                }
                // Zero means loop forever. With mRepeats at 2, the first completion drops it to 1
                // and restarts, and the second drops it to 0, stops the player and reports EOF.
                if (mRepeats == 0) {
                    playerRestart();
                } else {
                    mRepeats--;
                    if (mRepeats > 0) {
                        playerRestart();
                    } else {
                        playerStop();
                        notifyStateChanged(VIDEO2_STATE_EOF, 0);
                    }
                }
            });
        }

        @Override
        public boolean onError(int what, int extra) {
            callRunnable(() -> {
                if (mPlayerInterface != null)
                    mPlayerState = PLAYER_STATE_ERROR;
                notifyStateChanged(VIDEO2_STATE_ERROR, what);
            });
            // Returns at once with false; the state change and the notice run later on mHandler's
            // thread.
            return false;
        }
    };

    /**
     * Returns VIDEO2_ERROR_CODE_OK once preparation has started; playback then begins by itself
     * through onPrepared or the surface-created callback.
     */
    public int initWithUrl(String url, int repeats, PlayerInterface playerInterface, Handler listenerHandler, Video2BaseSurfaceListener listener) {
        if (url == null || playerInterface == null || mHandler == null) {
            LogDebug.e(TAG, "init() error! (playerUrl == null || playerInterface == null || mHandler == null)");
            return -1;
        }
        // The two-argument init of this class always returns -1, so the base version is called
        // here with this class's own listener.
        if (super.init(null, mSurfaceTextureListener) < 0) {
            return -1;
        }
        mVideoWidth = 0;
        mVideoHeight = 0;
        // Negative counts become 0 and counts above 100 also become 0, so -3 and 150 both mean
        // endless looping.
        mRepeats = Math.max(repeats, 0);
        mRepeats = mRepeats > 100 ? 0 : mRepeats;
        mPlayerInterface = playerInterface;
        mPlayerState = PLAYER_STATE_IDLE;
        mListenerHandler = listenerHandler;
        mListener = listener;
        playerSetListener(mPlayerListener);
        // Reset comes first because playerSetDataSource only succeeds from IDLE.
        playerReset();
        if (!playerSetDataSource(url)) {
            release();
            return VIDEO2_ERROR_CODE_PLAYER_ERROR;
        }
        // Native looping is used only for the endless case; finite counts are counted down in
        // onCompletion.
        playerSetLooping(mRepeats == 0);
        playerPrepareAsync();
        // If the base already holds a surface texture, it is given to the player now instead of
        // waiting for the created callback.
        if (mSurfaceTexture != null) {
            playerSetSurface(mSurfaceTexture);
        }
        return VIDEO2_ERROR_CODE_OK;
    }

    /**
     * Resolves a video from the config in dataPath, then hands off to initWithUrl; any failure
     * releases the config manager and returns a negative code.
     */
    public int init(String dataPath, int repeats, PlayerInterface playerInterface, Handler listenerHandler, Video2BaseSurfaceListener listener) {
        if (dataPath == null || playerInterface == null || mHandler == null) {
            LogDebug.e(TAG, "init() error! (playerUrl == null || playerInterface == null || mHandler == null)");
            return -1;
        }
        String videoUrl = null;
        int resultCode = 0;
        int videoRepeat = repeats;
        if (!MTFileUtils.isPathExists(dataPath)) {
            LogDebug.e(TAG, "init() error! (!MTFileUtils.isPathExists())");
            return VIDEO2_ERROR_CODE_FILE_NOT_EXIST;
        } else {
            mGiftInfoManager = new MTGiftInfoManager();
            resultCode = mGiftInfoManager.initWithLocalVideoConfig(dataPath);
            if (resultCode != 0) {
                LogDebug.e(TAG, "init() error! mGiftInfoManager.initWithLocalConfig() = " + resultCode);
                // Only -23 from the manager maps to FILE_NOT_EXIST; any other nonzero result
                // counts as a bad config.
                resultCode = resultCode == -23 ? VIDEO2_ERROR_CODE_FILE_NOT_EXIST : VIDEO2_ERROR_CODE_BAT_CONFIG;
            } else {
                videoUrl = mGiftInfoManager.getVideoUrl(0);

                // With no URL in the config, the video falls back to dataPath/<name>.mp4, which
                // must exist on disk.
                if (TextUtils.isEmpty(videoUrl)) {
                    String videoName = mGiftInfoManager.getVideoName(0);
                    if (TextUtils.isEmpty(videoName) == false) {
                        videoUrl = dataPath + FILE_SEPARATOR + videoName + ".mp4";
                        if (new File(videoUrl).exists()) {
                            // The caller's count multiplies the config's repeat number: 2 and 3
                            // give 6, and a zero or negative on either side gives 0, which
                            // initWithUrl treats as endless looping.
                            videoRepeat = Math.max(repeats, 0) * Math.max(mGiftInfoManager.getRepeatNum(0, 0), 0);
                        } else {
                            videoUrl = null;
                            resultCode = VIDEO2_ERROR_CODE_BAT_CONFIG;
                        }
                    } else {
                        videoUrl = null;
                        resultCode = VIDEO2_ERROR_CODE_BAT_CONFIG;
                    }
                } else {
                    videoRepeat = Math.max(repeats, 0) * Math.max(mGiftInfoManager.getRepeatNum(0, 0), 0);
                }
            }
        }
        if (resultCode < 0) {
            releaseGiftInfoManager();
            return resultCode;
        } else {
            return initWithUrl(videoUrl, videoRepeat, playerInterface, listenerHandler, listener);
        }
    }

    /**
     * Does nothing unless called on the work thread. Stops the player before mPlayerInterface is
     * cleared, since every player helper is a no-op once it is null, and detaches the listener so
     * later player events do not reach this object.
     */
    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        super.release();
        playerStop();
        playerSetListener(null);
        mPlayerInterface = null;
        mPlayerState = PLAYER_STATE_END;
        mListenerHandler = null;
        mListener = null;
        releaseGiftInfoManager();
    }

    private void releaseGiftInfoManager() {
        if (mGiftInfoManager != null) {
            mGiftInfoManager.release();
            mGiftInfoManager = null;
        }
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender(new BaseFilter(MATRIX_VERTEX_SHADER, ALPHA_FRAGMENT_SHADER_OES_2));
    }

    /**
     * Always refuses, so callers must use init with a data path or initWithUrl.
     */
    @Override
    public int init(Handler workHandler, SurfaceTextureListener listener) {
        return -1;
    }

    @Override
    public BaseGLUtils.BlendSrcType getBlendSrcType() {
        return mBlendSrcType;
    }

    /**
     * For PORTRAIT and LANDSCAPE the caller's x, y, width and height are replaced by a box
     * computed from the config, and the call goes on as FULL; other modes pass straight through.
     */
    @Override
    public int setViewportOnTarget(BaseSurface targetSurface, BaseRender.DisplayMode mode,
                                   int viewportX, int viewportY,
                                   int viewportSizeW, int viewportSizeH) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        int giftImageWidth;
        int giftImageHeight;
        if (mode == BaseRender.DisplayMode.PORTRAIT || mode == BaseRender.DisplayMode.LANDSCAPE) {
            if (mGiftInfoManager == null) {
                return -1;
            }
            int videoW = 0, videoH = 0, adaptionType = 0;
            double defY = 0;
            videoW = mGiftInfoManager.getGiftImageWidth(0);
            videoH = mGiftInfoManager.getGiftImageHeight(0);
            adaptionType = mGiftInfoManager.getGiftImageType(0);
            // 0: fit the video to the viewport side matching the orientation
            if (adaptionType == 0) {
                defY = mGiftInfoManager.getGiftImageStartY(0);
                if (mode == BaseRender.DisplayMode.LANDSCAPE) {
                    giftImageWidth = videoW * viewportSizeH / videoH;
                    giftImageHeight = viewportSizeH;
                } else {
                    giftImageHeight = videoH * viewportSizeW / videoW;
                    giftImageWidth = viewportSizeW;
                }
            } else {
                defY = mode == BaseRender.DisplayMode.LANDSCAPE ? mGiftInfoManager.getGiftLandscapeStartY(0) : mGiftInfoManager.getGiftPortraitStartY(0);
                switch (adaptionType) {
                    case 1:
                        // Type 1 fits the shorter viewport side and type 2 the longer, keeping the
                        // aspect ratio. Type 2 with a 720x1280 video in a 1080x1920 viewport gives
                        // 1920x3413, which is wider than the viewport.
                        giftImageWidth = Math.min(viewportSizeW, viewportSizeH);
                        giftImageHeight = giftImageWidth * videoH / videoW;
                        break;
                    case 2:
                        giftImageWidth = Math.max(viewportSizeW, viewportSizeH);
                        giftImageHeight = giftImageWidth * videoH / videoW;
                        break;
                    default:
                        return -1;
                }
            }
            // Centers horizontally; in the 1920x3413 case above this is (1080-1920)/2 = -420, so
            // the box overflows both sides equally.
            viewportX = (viewportSizeW - giftImageWidth) / 2;

            int imageInverseFlag = mGiftInfoManager.getGiftImageInverse(0);
            // Flag 0 measures the start fraction from the bottom edge, any other value from the
            // top: with a height of 1920, a start of 0.1 and an image 1080 high, this gives
            // 1920*0.9-1080 = 648 or 1920*0.1 = 192.
            if (imageInverseFlag == 0) {
                viewportY = (int) (viewportSizeH * (1 - defY) - giftImageHeight);
            } else {
                viewportY = (int) (viewportSizeH * defY);
            }

            viewportSizeW = giftImageWidth;
            viewportSizeH = giftImageHeight;
            mode = BaseRender.DisplayMode.FULL;
        }
        return super.setViewportOnTarget(targetSurface, mode, viewportX, viewportY, viewportSizeW, viewportSizeH);
    }

    /**
     * Ignored unless called on the work thread; the value is what getBlendSrcType returns.
     */
    public void setBlendSrcType(BaseGLUtils.BlendSrcType type) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        mBlendSrcType = type;
    }

    private void playerSetListener(PlayerListener listener) {
        if (mPlayerInterface != null)
            mPlayerInterface.setListener(listener);
    }

    /**
     * Allowed in every state but PREPARING and END, and always leaves IDLE.
     */
    private void playerReset() {
        if (mPlayerInterface == null)
            return;
        boolean isValid = mPlayerState == PLAYER_STATE_IDLE
                || mPlayerState == PLAYER_STATE_INITIALIZED
                || mPlayerState == PLAYER_STATE_PREPARED
                || mPlayerState == PLAYER_STATE_STARTED
                || mPlayerState == PLAYER_STATE_PAUSED
                || mPlayerState == PLAYER_STATE_STOPPED
                || mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED
                || mPlayerState == PLAYER_STATE_ERROR;
        if (isValid) {
            mPlayerInterface.reset();
            mPlayerState = PLAYER_STATE_IDLE;
        }
    }

    private boolean playerSetDataSource(String url) {
        if (mPlayerInterface == null)
            return false;
        // The && skips calling setDataSource at all unless the state is IDLE; a false from the
        // player leaves the state at IDLE.
        boolean isValid =
                (mPlayerState == PLAYER_STATE_IDLE)
                        && mPlayerInterface.setDataSource(url);
        if (isValid) {
            mPlayerState = PLAYER_STATE_INITIALIZED;
            return true;
        }
        return false;
    }

    private void playerSetLooping(boolean isLooping) {
        if (mPlayerInterface == null)
            return;
        // Skipped in PREPARING, ERROR and END.
        boolean isValid =
                mPlayerState == PLAYER_STATE_IDLE
                        || mPlayerState == PLAYER_STATE_INITIALIZED
                        || mPlayerState == PLAYER_STATE_STOPPED
                        || mPlayerState == PLAYER_STATE_PREPARED
                        || mPlayerState == PLAYER_STATE_STARTED
                        || mPlayerState == PLAYER_STATE_PAUSED
                        || mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED;
        if (isValid) {
            mPlayerInterface.setLooping(isLooping);
        }
    }

    private void playerPrepareAsync() {
        if (mPlayerInterface == null)
            return;
        // Only INITIALIZED or STOPPED may prepare; the state stays PREPARING until onPrepared
        // moves it on.
        boolean isValid = (mPlayerState == PLAYER_STATE_INITIALIZED
                || mPlayerState == PLAYER_STATE_STOPPED);
        if (isValid) {
            mPlayerInterface.prepareAsync();
            mPlayerState = PLAYER_STATE_PREPARING;
        }
    }

    /**
     * Returns true when no player is attached, so the destroyed callback still reports success
     * after release.
     */
    private boolean playerSetSurface(SurfaceTexture surface) {
        if (mPlayerInterface == null)
            return true;
        return mPlayerInterface.setSurface(surface);
    }

    final void playerStart() {
        if (mPlayerInterface == null)
            return;
        // Also accepted while STARTED, so a second call from the surface-created callback or
        // onPrepared just calls start again.
        boolean isValid = mPlayerState == PLAYER_STATE_PREPARED
                || mPlayerState == PLAYER_STATE_STARTED
                || mPlayerState == PLAYER_STATE_PAUSED
                || mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED;
        if (isValid) {
            mPlayerInterface.start();
            mPlayerState = PLAYER_STATE_STARTED;
        }
    }

    private void playerPause() {
        if (mPlayerInterface == null)
            return;
        boolean isValid = (mPlayerState == PLAYER_STATE_STARTED ||
                mPlayerState == PLAYER_STATE_PAUSED ||
                mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED);
        if (isValid) {
            mPlayerInterface.pause();
            mPlayerState = PLAYER_STATE_PAUSED;
        }
    }

    final void playerStop() {
        if (mPlayerInterface == null)
            return;
        // STOPPED is accepted, so stopping twice calls stop on the player again without changing
        // the state.
        boolean isValid =
                (mPlayerState == PLAYER_STATE_PREPARED)
                        || (mPlayerState == PLAYER_STATE_STARTED)
                        || (mPlayerState == PLAYER_STATE_PAUSED)
                        || (mPlayerState == PLAYER_STATE_STOPPED)
                        || (mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED);
        if (isValid) {
            mPlayerInterface.stop();
            mPlayerState = PLAYER_STATE_STOPPED;
        }
    }

    final void playerRestart() {
        if (mPlayerInterface == null)
            return;
        // Allowed in the same states as playerStart; onCompletion depends on PLAYBACK_COMPLETED
        // being among them.
        boolean isValid = mPlayerState == PLAYER_STATE_PREPARED
                || mPlayerState == PLAYER_STATE_STARTED
                || mPlayerState == PLAYER_STATE_PAUSED
                || mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED;
        if (isValid) {
            mPlayerInterface.restart();
            mPlayerState = PLAYER_STATE_STARTED;
        }
    }
}
