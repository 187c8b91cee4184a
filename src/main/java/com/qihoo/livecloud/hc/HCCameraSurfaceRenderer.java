/*
 * Renders camera frames from a SurfaceTexture onto a GLSurfaceView and feeds the same frames to an
 * HCTextureMovieEncoder. The frames are drawn either as a plain full-screen blit or through a
 * beauty filter with an optional face-effect overlay. onSurfaceCreated builds the GL objects and
 * the camera SurfaceTexture and hands that texture to the callback. onSurfaceChanged records the
 * view size and fits a 16:9 viewport to it. Each onDrawFrame latches the newest camera frame,
 * draws it, and starts, re-contexts or feeds the encoder. setCameraPreviewSize must arrive before
 * the beauty and encoder path runs, and startEncode must be called before recording begins; the
 * setters only store values that the GL thread reads on later frames.
 */
package com.qihoo.livecloud.hc;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;

import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.livecloud.faceu.QHVCDrawEff2;
import com.qihoo.livecloud.faceu.QHVCEffectManager;
import com.qihoo.livecloud.recorder.callback.RecorderOutputImageCallBack;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.makeup.gpu.QhMakeUpApi;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HCCameraSurfaceRenderer implements GLSurfaceView.Renderer {

    /**
     * Both methods are called on the GL thread: onSurfaceCreated receives the newly created camera
     * texture, and onSurfaceChanged receives the current one after a size change.
     */
    public interface RendererCallback {
        void onSurfaceCreated(SurfaceTexture texture);

        void onSurfaceChanged(SurfaceTexture texture);

    }

    private static final String TAG = "HCCameraSurfaceRenderer";

    /**
     * Texture transform filled from SurfaceTexture.getTransformMatrix right before each draw; one
     * array is reused every frame.
     */
    private final float[] mSTMatrix = new float[16];

    // Encoding parameters
    private int mRecordingMode;
    /**
     * Camera preview size, -1 until setCameraPreviewSize and reset to -1 by notifyPausing; drawing
     * is skipped while either value is not positive.
     */
    private int mIncomingWidth;
    private int mIncomingHeight;
    /**
     * Read into EncoderConfig only when onDrawFrame starts the encoder, so the setters below
     * affect the next start, not a running encoder.
     */
    private int mIncomingBitrate = 512000;
    private int mIncomingFps = 30;
    private int mIframeInterval = 1;

    private int mTextureId;
    /**
     * Divisor from the preview size down to the face-detection frame size, also used to scale the
     * eye ratio; it is only set by the four-argument setCameraPreviewSize and must be nonzero
     * before the beauty or face-effect path runs.
     */
    private int m_scale_dectect;
    private int m_scale_watch;

    /**
     * Set when a new GL surface is created so the next frame with a recording encoder passes it
     * the new EGL context instead of a frame; cleared at encoder setup or after that update.
     */
    private boolean m_b_need_updateegl = false;

    private HCFullFrameRect mFullScreen;
    private HCDrawable2d mRectDrawable;
    private HCSprite2d mRect;

    /**
     * Created lazily on the first frame that needs the filter and destroyed in notifyPausing.
     */
    HCGPUImageFilterQhSoften m_gpubeauty;

    private Context mContext;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Raised on every preview size change and consumed once on the GL thread to push the new size
     * into the full-screen program.
     */
    private boolean mIncomingSizeUpdated;

    private HCTextureMovieEncoder mVideoEncoder;

    HCTexture2dProgram mTextureProgram;

    private QHVCDrawEff2 m_draw_eff;

    /**
     * Gates the whole beauty and encoder branch of onDrawFrame; becomes true on the first
     * setCameraPreviewSize and is never cleared here.
     */
    private boolean m_b_init = false;

    /**
     * Viewport width and height: they start as the view size, but previewOptimalSize overwrites
     * them with 16:9-fitted values, while screenWidth and screenHeight keep the raw size.
     */
    int m_surface_width;

    int m_surface_height;
    /**
     * Besides being passed to the encoder, a true value forces the beauty filter path even when
     * every beauty level is below 0.1.
     */
    private boolean mNeedMirro = true;  //Will be publised stream mirror
    private boolean mNeedPreviewMirro = false;//If the preview needs to be mirrored

    /**
     * The filter engages only when at least one of these levels lies in [0.1, 1].
     */
    float m_f_meiyan_index_inner = 0;
    float m_f_white_index_inner = 0;
    float m_f_sharp_face_index_inner = 0;
    float m_f_big_eye_index_inner = 0;

    /**
     * Time in ms of the last frame handed to the encoder; 0 means none yet, so the first frame
     * always passes the throttle.
     */
    long m_n_ctrl_encode_fps = 0;

    /**
     * Computed once per instance; when false and the encoder is absent or of type 1, onDrawFrame
     * only blits and never starts the encoder.
     */
    private boolean enableMeiyan = isMeiyanSupported();

    private int mEncodeMethod;
    public static final int ENCODE_HARDWARE = 1;
    public static final int ENCODE_SOFTWARE = 2;

    /**
     * Defaults match quality 1 in portrait mode (360x640).
     */
    private int mEncoderQuality = 1;
    private int mEncoderWidth = 360;
    private int mEncoderHeight = 640;

    /**
     * Set by startEncode; startRecording is not called until it is true, and nothing here resets
     * it.
     */
    private AtomicBoolean mEnabledStartEncode = new AtomicBoolean(false);

    /**
     * Enables drawFaceu together with QhFaceApi authorization and isUsePublish, and is passed into
     * EncoderConfig.
     */
    private boolean m_b_use_qhface = false;

    /**
     * Raw surface size from onSurfaceChanged, used for the capture buffer and glReadPixels.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Only stores the values; they reach the encoder the next time onDrawFrame starts recording.
     */
    public void setBitrateAndMaxFpsAndIframeInterval(int bitrate, int maxFps, int Iframe) {
        mIncomingBitrate = bitrate;
        mIncomingFps = maxFps;
        mIframeInterval = Iframe;
        RecorderLogger.i(TAG, "setBitrateAndMaxFpsAndIframeInterval():----mIncomingBitrate="
                + mIncomingBitrate+ "---mIncomingFps:" + mIncomingFps + "---mIframeInterval:" + mIframeInterval);
    }

    public void setBitrateAndMaxFps(int bitrate, int maxFps) {
        mIncomingBitrate = bitrate;
        mIncomingFps = maxFps;
        RecorderLogger.i(TAG, "setBitrateAndMaxFps():----mIncomingBitrate="
                + mIncomingBitrate+ "---mIncomingFps:" + mIncomingFps );
    }

    public void setBitrate(int bitrate) {
        mIncomingBitrate = bitrate;
        RecorderLogger.i(TAG, "setBitrate()----mIncomingBitrate="+mIncomingBitrate);
    }

    public void setMaxFps(int maxFps) {
        mIncomingFps = maxFps;
        RecorderLogger.i(TAG, "---setMaxFps()---maxFps:" + maxFps);
    }

    public void setIframeInterval(int iFrameInterval) {
        mIframeInterval = iFrameInterval;
        RecorderLogger.i(TAG, "---setIframeInterval()---mIframeInterval:" + mIframeInterval);
    }

    /**
     * The stored size can later be overwritten by setEncoderQuality or by a pending size from
     * updateResolutionRatio.
     */
    public void setEncodeSize(int encodeWith, int encodeHeight) {
        this.mEncoderWidth = encodeWith;
        this.mEncoderHeight = encodeHeight;
        RecorderLogger.i(TAG, "---setEncodeSize()---width:" + mEncoderWidth
                + ", height: " + mEncoderHeight);
    }

    /**
     * Recomputes the encoder size from the quality table using the current recording mode.
     */
    public void setEncoderQuality(int quality) {
        this.mEncoderQuality = quality;
        getEncoderWidthAndHeight();
    }

    /**
     * Mode 2 yields landscape sizes and mode 1 the same sizes with width and height swapped; for
     * example, quality 2 gives 1280x720 in mode 2 and 720x1280 in mode 1, and qualities 4 to 6 are
     * square. A quality outside 1..8 or any other mode leaves the previous size.
     */
    private void getEncoderWidthAndHeight() {
        if (mRecordingMode == 2) { // landscape
            switch (mEncoderQuality) {
                case 1:
                    mEncoderHeight = 360;
                    mEncoderWidth = 640;
                    break;
                case 2:
                    mEncoderHeight = 720;
                    mEncoderWidth = 1280;
                    break;
                case 3:
                    mEncoderHeight = 1080;
                    mEncoderWidth = 1920;
                    break;
                case 4:
                    mEncoderWidth = 360;
                    mEncoderHeight = 360;
                    break;
                case 5:
                    mEncoderWidth = 480;
                    mEncoderHeight = 480;
                    break;
                case 6:
                    mEncoderWidth = 720;
                    mEncoderHeight = 720;
                    break;
                case 7:
                    mEncoderWidth = 854;
                    mEncoderHeight = 480;
                    break;
                case 8:
                    mEncoderWidth = 1136;
                    mEncoderHeight = 640;
                    break;
            }
        } else if (mRecordingMode == 1) { // portrait
            switch (mEncoderQuality) {
                case 1:
                    mEncoderWidth = 360;
                    mEncoderHeight = 640;
                    break;
                case 2:
                    mEncoderWidth = 720;
                    mEncoderHeight = 1280;
                    break;
                case 3:
                    mEncoderWidth = 1080;
                    mEncoderHeight = 1920;
                    break;
                case 4:
                    mEncoderWidth = 360;
                    mEncoderHeight = 360;
                    break;
                case 5:
                    mEncoderWidth = 480;
                    mEncoderHeight = 480;
                    break;
                case 6:
                    mEncoderWidth = 720;
                    mEncoderHeight = 720;
                    break;
                case 7:
                    mEncoderWidth = 480;
                    mEncoderHeight = 854;
                    break;
                case 8:
                    mEncoderWidth = 640;
                    mEncoderHeight = 1136;
                    break;
            }
        }
        RecorderLogger.i(TAG, "mEncoderWidth=" + mEncoderWidth
                + " mEncoderHeight=" + mEncoderHeight);
    }

    /**
     * Supplies the face points for the eye ratio and the face stack for drawFaceu; the
     * effect-change methods return early while it is null.
     */
    public void setDrawEff(QHVCDrawEff2 draw_eff) {
        this.m_draw_eff = draw_eff;
    }

    public void setUseQhface(boolean b_use) {
        this.m_b_use_qhface = b_use;
    }

    /**
     * Defaults to hardware encoding with publishing enabled.
     */
    public HCCameraSurfaceRenderer(HCTextureMovieEncoder movieEncoder,RendererCallback callback, Context context, int recordingMode) {
        this(movieEncoder,callback, context,recordingMode, ENCODE_HARDWARE, true);
    }

    public HCCameraSurfaceRenderer(HCTextureMovieEncoder movieEncoder,RendererCallback callback, Context context, int recordingMode, int encodeMethod) {
        this(movieEncoder,callback, context,recordingMode, encodeMethod, true);
    }

    /**
     * When false, onDrawFrame skips the beauty filter and the face effect and uses the plain blit.
     */
    public boolean isUsePublish = true;

    public static boolean initBeautyLibary_OK = true;

    public static boolean initFaceULibaru_OK = true;

    /**
     * The texture id and incoming size stay -1 until onSurfaceCreated and setCameraPreviewSize
     * supply them.
     */
    public HCCameraSurfaceRenderer(HCTextureMovieEncoder movieEncoder,RendererCallback callback, Context context, int recordingMode, int encodeMethod, boolean isUsePublish) {
        this.callback = callback;
        this.mContext = context;
        mTextureId = -1;
        mIncomingSizeUpdated = false;
        mIncomingWidth = mIncomingHeight = -1;
        mRecordingMode = recordingMode;
        mVideoEncoder = movieEncoder;
        this.mEncodeMethod = encodeMethod;
        this.isUsePublish = isUsePublish;
        RecorderLogger.i(TAG, "HCCameraSurfaceRenderer():----mRecordingMode=" + mRecordingMode
                + "---mEncodeMethod:" + mEncodeMethod);
    }

    /**
     * Builds an orthographic projection that maps preview pixels to clip space for drawFaceu; with
     * a 1280x720 preview, pixel (1280, 720) maps to (1, 1) and (0, 0) maps to (-1, -1).
     */
    public void setCameraPreviewSize(int width, int height, int scale_face_detect, int scale_watch) {
        m_b_init = true;
        mIncomingWidth = width;
        mIncomingHeight = height;
        m_scale_dectect = scale_face_detect;
        m_scale_watch = scale_watch;
        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0, mIncomingWidth, 0, mIncomingHeight, -1, 1);
        mIncomingSizeUpdated = true;//Notify the setting of TexSize
        RecorderLogger.i(TAG, "setCameraPreviewSize() --width:" + width + "---height:"
                + height + "---scale_face_detect:" + scale_face_detect+ "---scale_watch:" + scale_watch);
    }

    /**
     * Leaves the detection and watch scales unchanged, which is 0 on a fresh instance.
     */
    public void setCameraPreviewSize(int width, int height) {
        m_b_init = true;
        mIncomingWidth = width;
        mIncomingHeight = height;
        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0, mIncomingWidth, 0, mIncomingHeight, -1, 1);
        mIncomingSizeUpdated = true;//Notify the setting of TexSize
    }

    /**
     * Static, so all instances share it and the most recent setCameraPreviewSize wins.
     */
    public static float[] mDisplayProjectionMatrix = new float[16];

    /**
     * Does not notify the encoder; it picks up the flag the next time onDrawFrame configures it.
     */
    public void setIsFrontCamera(boolean isFrontCamera) {
        mNeedMirro = isFrontCamera;
        mNeedPreviewMirro = isFrontCamera;
        RecorderLogger.i(TAG, "setIsFrontCamera() --b:" + isFrontCamera);
    }

    /**
     * Pushes the mirror flag to the encoder immediately, so mVideoEncoder must be non-null here.
     */
    public  void SetIsFrontCameraAndNotify(boolean isFrontCamera) {
        mNeedMirro = isFrontCamera;
        mVideoEncoder.SetIsNeedMirro(mNeedMirro);
        mNeedPreviewMirro = isFrontCamera;
    }

    public void setNeedMirro(boolean mNeedMirro) {
        this.mNeedMirro = mNeedMirro;
        if(mVideoEncoder != null){
            mVideoEncoder.SetIsNeedMirro(this.mNeedMirro);
        }
        RecorderLogger.i(TAG,"setNeedMirro() --mNeedMirro:"+this.mNeedMirro);
    }

    public boolean isMirro(){
        return mNeedMirro;
    }

    /**
     * Selects the mirrored texture coordinates in the beauty filter and the mirror flag in
     * drawFaceu; the plain blit path ignores it.
     */
    public void setNeedPreviewMirro(boolean needMirro) {
        this.mNeedPreviewMirro = needMirro;
    }

    public boolean isPreviewMirro(){
        return mNeedPreviewMirro;
    }

    public void setMeiyanIndex(float index) {
        m_f_meiyan_index_inner = index;
    }

    public void setWhiteIndex(float index) {
        m_f_white_index_inner = index;
    }

    public void setSharpFaceIndex(float index) {
        m_f_sharp_face_index_inner = index;
    }

    public void setBigEyeIndex(float index) {
        m_f_big_eye_index_inner = index;
    }

    public float getMeiyanIndex(){
        return m_f_meiyan_index_inner;
    }

    /**
     * True only on SDK levels above KITKAT, on a model not in the excluded set, and when the
     * hardware-encode setting is non-zero.
     */
    public static boolean isMeiyanSupported() {
        int enableHwEcode = GPWebrtcSettings.getInstance().getEnableLiveHwEncodeH264();
        //暂时只支持  5.0以上的的版本。
        //安全起见， enableHwEcode值 非零即确定为硬编方式。
        return isSupportBuildVersion() && isSupportModel() && enableHwEcode != 0;
    }

    private static boolean isSupportBuildVersion() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return false;
        }
    }

    //判断是否是屏蔽Model
    private static boolean isSupportModel() {
        // The set is rebuilt on every call and matched exactly against Build.MODEL.
        final String model = Build.MODEL;
        HashSet<String> supportModels = new HashSet<>();
        supportModels.add("Coolpad 8702D");
        return !supportModels.contains(model);
    }

    public void stopRecording() {
        if (mVideoEncoder != null)
            mVideoEncoder.stopRecording();
        RecorderLogger.i(TAG,"-----stopRecording()-----");
    }

    /**
     * Notifies the renderer that the activity is pausing and releases its GL resources.
     */
    public void notifyPausing() {
        // Besides freeing GL objects, resetting the incoming size makes onDrawFrame skip drawing
        // until setCameraPreviewSize runs again; the sprite, 2D drawable and H.265 objects are
        // kept, and onSurfaceCreated creates a new executor.
        RecorderLogger.i(TAG,"---notifyPausing()---");
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mTextureProgram != null) {
            mTextureProgram.release();
            mTextureProgram = null;
        }
        if (m_gpubeauty != null) {
            m_gpubeauty.onDestroy();
            m_gpubeauty = null;
        }

        if (savePicThreadPool!=null){
            savePicThreadPool.shutdownNow();
            savePicThreadPool = null;
        }

        mIncomingWidth = mIncomingHeight = -1;
    }

    /**
     * Called without a null check in both surface callbacks, so it must be supplied.
     */
    private RendererCallback callback;

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        RecorderLogger.i(TAG,"----onSurfaceCreated()----");
        // A recreated surface means a new EGL context, which a running encoder has to be given on
        // the next frame.
        m_b_need_updateegl = true;
        if (savePicThreadPool == null)
            savePicThreadPool = Executors.newSingleThreadExecutor();
        // Set up the texture blitter that will be used for on-screen display.
        mFullScreen = new HCFullFrameRect(
                new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_EXT));

        //2D display
        if (mRectDrawable == null)
            mRectDrawable = new HCDrawable2d(HCDrawable2d.Prefab.RECTANGLE);

        if (mRect == null)
            mRect = new HCSprite2d(mRectDrawable);

        if (mTextureProgram == null)
            mTextureProgram = new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_2D);


        // Create a texture object and use it to create a SurfaceTexture.
        mTextureId = mFullScreen.createTextureObject();

        // The SurfaceTexture is bound to the external texture just created, so camera frames land
        // in mTextureId.
        mSurfaceTexture = new SurfaceTexture(mTextureId);

        // Runs only after the texture exists so the receiver can attach the camera to it.
        callback.onSurfaceCreated(mSurfaceTexture);


        if (mVideoEncoder != null) {
            // For encode type 2 a second external texture and SurfaceTexture are built for the
            // encoder, releasing the previous pair first.
            if (mVideoEncoder.mEncodeType == 2) { // H.265

                if (mH265SurfaceTexture != null)
                    mH265SurfaceTexture.release();
                if (mH265FullScreen != null)
                    mH265FullScreen.release(false);
                mH265FullScreen = new HCFullFrameRect(
                        new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_EXT));

                mH265TextureId = mH265FullScreen.createTextureObject();
                mH265SurfaceTexture = new SurfaceTexture(mH265TextureId);

            }
        }


    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        callback.onSurfaceChanged(mSurfaceTexture);
        m_surface_width = width;
        m_surface_height = height;
        screenWidth = width;
        screenHeight = height;

        RecorderLogger.i(TAG,"----**********----m_surface_width:" + m_surface_width + ",m_surface_height:" + m_surface_height);

        // Must follow the size assignment, because it rewrites m_surface_width and
        // m_surface_height in place.
        previewOptimalSize();
    }

    /**
     * Viewport offsets from previewOptimalSize; they can be negative so that the 16:9 area
     * overhangs the view.
     */
    int viewPortX = 0;
    int viewPortY = 0;

    // Fits the drawing area to a 16:9 aspect ratio and offsets the viewport accordingly.
    private void previewOptimalSize() {
        // In portrait, a 1080x2340 view (ratio 2.17) gives viewPortX = 1080 - 2340*9/16 = -236 and
        // width = (2340+15)/16*9 = 1323. A 1080x1800 view (ratio 1.67) gives viewPortY = -(1080 -
        // 1800/16*9) = -72 and height = 16*1095/9 = 1946. An exact 16:9 ratio leaves the size and
        // the offsets as they were.
        if (mRecordingMode == 1){
            float optimalSize = ((float) m_surface_height) / ((float) m_surface_width);
            RecorderLogger.i(TAG,"----previewOptimalSize()----optimalSize:" + optimalSize
                    + ",m_surface_height:" + m_surface_height + ",m_surface_width:" + m_surface_width);
            if (optimalSize > 1.7777778f) {
                viewPortX = m_surface_width - m_surface_height * 9 / 16;
                viewPortY = 0;
                m_surface_width = ((0 + m_surface_height + 16 - 1) / 16 * 9);
            }else if (optimalSize < 1.7777778f){
                viewPortX = 0;
                RecorderLogger.i(TAG,"----previewOptimalSize()---- m_surface_height / 16 * 9:"
                        + m_surface_height / 16 * 9 + ",m_surface_width:" + m_surface_width);
                viewPortY = - (m_surface_width - m_surface_height / 16 * 9);
                 m_surface_height = (16 * (0 + m_surface_width + 16 - 1) / 9);
            }
        }else {
            // In landscape, a 2340x1080 view keeps its origin and gets height (2340+15)/16*9 =
            // 1323. A 2000x1200 view gets viewPortX = 2000 - 2133 = -133 and width 16*1215/9 =
            // 2160.
            float optimalSize = ((float) m_surface_width) / ((float) m_surface_height);
            if (optimalSize > 1.7777778f) {
                viewPortX = 0;
                viewPortY = 0;
                m_surface_height = ((0 + m_surface_width + 16 - 1) / 16 * 9);
            } else if (optimalSize < 1.7777778f) {
                viewPortX = m_surface_width - m_surface_height * 16 / 9;
                viewPortY = 0;
                m_surface_width = (16 * (0 + m_surface_height + 16 - 1) / 9);
            }
        }
        RecorderLogger.i(TAG,"----previewOptimalSize()----m_surface_width:"
                + m_surface_width + ",m_surface_height:" + m_surface_height
                + ",viewPortX:" + viewPortX + ",viewPortY:" + viewPortY+",mRecordingMode:"+mRecordingMode);
    }

    /**
     * Set from any thread by setNeedCapture and cleared on the GL thread once a capture has been
     * taken.
     */
    private AtomicBoolean mNeedCapture = new AtomicBoolean(false);
    /**
     * Reused RGBA readback buffer, reallocated only when the raw surface size changes.
     */
    byte[] buffer = null ;

    /**
     * A single thread delivers capture callbacks one at a time, in request order.
     */
    public  ExecutorService savePicThreadPool  = Executors.newSingleThreadExecutor();
    public long savePicTimeStamp ;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public synchronized void onDrawFrame(GL10 unused) {

        // onDrawFrame and updateResolutionRatio are synchronized, so a swap never runs mid-frame.
        // The flag is static, so a swap in any renderer also skips frames in all the others.
        if (mSurfaceTexture == null || isUpdateResolutionRatio){
            return;
        }
        // Applies the fitted viewport before any draw in this frame.
        GLES20.glViewport(viewPortX, viewPortY, m_surface_width, m_surface_height);
        if (mEncodeMethod == ENCODE_HARDWARE) {
            if (mVideoEncoder != null){
                // Latches the frame while holding the encoder's paint_lock so that this step does
                // not overlap encoder work guarded by the same lock.
                synchronized (mVideoEncoder.paint_lock){
                    mSurfaceTexture.updateTexImage();
                }
            } else {
                mSurfaceTexture.updateTexImage();
            }


            // Plain path: frames are only blitted and never reach the encoder.
            if (enableMeiyan == false && (mVideoEncoder == null || mVideoEncoder.mEncodeType == 1)) {
                // The frame has already been latched, so until a preview size arrives frames are
                // consumed but nothing is drawn.
                if (!(mIncomingWidth > 0 && mIncomingHeight > 0)) {
                    return;
                }

                if (mIncomingSizeUpdated) {
                    mFullScreen.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
                    mIncomingSizeUpdated = false;
                }
                mSurfaceTexture.getTransformMatrix(mSTMatrix);

                mFullScreen.drawFrame(mTextureId, mSTMatrix, false);

            }else {

                if (m_b_init) {
                    if (mVideoEncoder != null) {
                        // Beauty levels are copied to the encoder on every frame, so changes apply
                        // without a restart.
                        mVideoEncoder.setMeiyanIndex(m_f_meiyan_index_inner);
                        mVideoEncoder.setWhiteIndex(m_f_white_index_inner);
                        mVideoEncoder.setSharpFaceIndex(m_f_sharp_face_index_inner);
                        mVideoEncoder.setBigEyeIndex(m_f_big_eye_index_inner);
                        if (!mVideoEncoder.isRecording()) {
                            // A size left by updateResolutionRatio is applied once and then
                            // cleared; for example, a pending 540x960 replaces the encoder size
                            // before the next startRecording.
                            if ( mUpdateResolutionWidth !=0 && mUpdateResolutionHeight!=0){
                                mEncoderWidth = mUpdateResolutionWidth;
                                mEncoderHeight = mUpdateResolutionHeight;
                                mUpdateResolutionWidth = 0;
                                mUpdateResolutionHeight = 0;
                            }

                           
                            // The encoder's H.265 buffer is sized to the encoder size before it is
                            // handed over.
                            if (mH265SurfaceTexture != null) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                                    mH265SurfaceTexture.setDefaultBufferSize(mEncoderWidth,mEncoderHeight);
                                }

                                mVideoEncoder.setH265SurfaceTexture(mH265TextureId,mH265SurfaceTexture);
                            }

                            // Passes the current EGL context so the encoder can share this
                            // context's textures; until startEncode is called, every frame repeats
                            // only the setup lines below.
                            if (mEnabledStartEncode.get()) {
                                mVideoEncoder.startRecording(new HCTextureMovieEncoder.EncoderConfig(null,
                                                mEncoderWidth, mEncoderHeight, mIncomingBitrate, mIncomingFps, mIframeInterval,
                                                EGL14.eglGetCurrentContext(), mIncomingWidth, mIncomingHeight ,m_scale_dectect, m_b_use_qhface),
                                        mRecordingMode);
                            }

                            mVideoEncoder.SetIsNeedMirro(mNeedMirro);
                            mVideoEncoder.setTextureId(mTextureId);
                            m_b_need_updateegl = false;
                        } else {

                            // The first frame after surface recreation is spent passing the new
                            // context and is not encoded.
                            if (m_b_need_updateegl) {
                                mVideoEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
                                m_b_need_updateegl = false;
                            } else {
                                // Hand at most one frame per FPSDistancia ms to the encoder
                                boolean b_drop_frame = false;
                                // Frames are handed over at most once per FPSDistancia ms; with 40
                                // ms, a 60 fps camera feeds about 25 frames per second, and with
                                // the default 1 ms only a second frame in the same millisecond is
                                // dropped.
                                if(m_n_ctrl_encode_fps == 0){
                                    m_n_ctrl_encode_fps = System.currentTimeMillis();
                                    b_drop_frame = false;
                                }else{
                                   if(System.currentTimeMillis() - m_n_ctrl_encode_fps < FPSDistancia){
                                       b_drop_frame = true;
                                   }else{
                                       m_n_ctrl_encode_fps = System.currentTimeMillis();
                                       b_drop_frame = false;
                                   }
                                }
                                if(!b_drop_frame)
                                    mVideoEncoder.frameAvailable(mSurfaceTexture);
                            }
                        }
                    }
                    // The preview is drawn only once a positive preview size is known.
                    if (mIncomingWidth > 0 && mIncomingHeight > 0) {

                        if (mIncomingSizeUpdated) {
                            mFullScreen.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
                            mIncomingSizeUpdated = false;
                        }

                        if(isUsePublish) {
                            if (QhMakeUpApi.isAuthorizeSuccess()) {
                                // For example, if all levels are 0.05 and mNeedMirro is false, the
                                // plain blit is used.
                                if ((m_f_meiyan_index_inner >= 0.1f && m_f_meiyan_index_inner <= 1f) ||
                                        (m_f_white_index_inner >= 0.1f && m_f_white_index_inner <= 1f) ||
                                        (m_f_sharp_face_index_inner >= 0.1f && m_f_sharp_face_index_inner <= 1f) ||
                                        (m_f_big_eye_index_inner >= 0.1f && m_f_big_eye_index_inner <= 1f) || mNeedMirro) {
                                    if (m_gpubeauty == null)
                                        m_gpubeauty = new HCGPUImageFilterQhSoften(mContext);

                                    mSurfaceTexture.getTransformMatrix(mSTMatrix);
                                    m_gpubeauty.setSoftenLevel(m_f_meiyan_index_inner);
                                    m_gpubeauty.setMeibaiLevel(m_f_white_index_inner);
                                    m_gpubeauty.setShouLianLevel(m_f_sharp_face_index_inner);
                                    m_gpubeauty.setDayanLevel(m_f_big_eye_index_inner);

                                    // Default eye ratio used when no face points are available;
                                    // face_mode 1 means no points, and 3 means points are passed
                                    // to the filter.
                                    float ratio_eye = 0.60f;


                                    int face_mode = 1;
                                    if (m_draw_eff != null && m_draw_eff.getUseFacePoint() == true && m_draw_eff.points != null) {

                                        // The ratio comes from the detected points at preview
                                        // width, scaled by the detection scale; a zero result
                                        // falls back to 0.25.
                                        ratio_eye = HCGPUImageFilterQhSoften.getEyesRatio(m_draw_eff.points, mIncomingWidth) * m_scale_dectect;
                                        if(ratio_eye == 0.0f){
                                            ratio_eye = 0.25f;
                                        }
                                        face_mode = 3;
                                    }

                                    if (mNeedPreviewMirro) {
                                        // Sizes are those of the detection frame; a 1280x720
                                        // preview with scale 2 passes 640x360.
                                        m_gpubeauty._onDraw(mTextureId, mIncomingWidth / m_scale_dectect, mIncomingHeight / m_scale_dectect, 0, 1, 0, m_surface_width, m_surface_height, mFullScreen.GetRectDrawable().getVertexArray()
                                                , mFullScreen.GetRectDrawable().getTexMirroCoordArray(), face_mode, m_draw_eff == null ? null : m_draw_eff.points, mSTMatrix, ratio_eye);
                                    } else {
                                        m_gpubeauty._onDraw(mTextureId, mIncomingWidth / m_scale_dectect, mIncomingHeight / m_scale_dectect, 0, 0, 0, m_surface_width, m_surface_height, mFullScreen.GetRectDrawable().getVertexArray()
                                                , mFullScreen.GetRectDrawable().getTexCoordArray(), face_mode, m_draw_eff == null ? null : m_draw_eff.points, mSTMatrix, ratio_eye);
                                    }
                                } else {
                                    mSurfaceTexture.getTransformMatrix(mSTMatrix);
                                    mFullScreen.drawFrame(mTextureId, mSTMatrix, false);
                                }
                            } else {
                                mSurfaceTexture.getTransformMatrix(mSTMatrix);
                                mFullScreen.drawFrame(mTextureId, mSTMatrix, false);
                            }

                        }else {
                            mSurfaceTexture.getTransformMatrix(mSTMatrix);
                            mFullScreen.drawFrame(mTextureId, mSTMatrix, false);
                        }

                        // The face effect is drawn after the preview so that it lies on top of the
                        // frame.
                        if (this.m_b_use_qhface && QhFaceApi.isAuthorizeSuccess() && isUsePublish)
                            drawFaceu();

                        // Runs after all drawing so that a capture includes the beauty filter and
                        // the effects.
                        getOutputImage();
                    }
                }
            }

        }else {
            // Software path: it logs and blits every frame with no preview-size check and never
            // feeds the encoder.
            RecorderLogger.i(TAG,"----ENCODE_SOFTWARE----");
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mSTMatrix);
            mFullScreen.drawFrame(mTextureId, mSTMatrix, false);
            getOutputImage();
        }
        // Restores the fitted viewport after drawing, whatever the draw calls left set.
        GLES20.glViewport(viewPortX, viewPortY, m_surface_width, m_surface_height);
    }

    /**
     * Pending encoder size written by updateResolutionRatio and consumed at the next encoder start
     * in onDrawFrame.
     */
    public int  mUpdateResolutionWidth = 0;
    public  int mUpdateResolutionHeight = 0;
    public  long updateResolutionTimeStamp;

    /**
     * Type 2 encoders resize in place. Otherwise, calls within 2000 ms of the last swap are
     * ignored (a call at 0 ms and one at 1500 ms: the second does nothing). Then the current
     * encoder is stopped and cleared, and temVideoEncoder takes its place; the new encoder is
     * started on the next frame that finds it not recording. mVideoEncoder must be non-null.
     */
    public synchronized void updateResolutionRatio(int inWidth,int inHeight,HCTextureMovieEncoder temVideoEncoder){
        RecorderLogger.i(TAG,"----updateResolutionRatio()----inWidth:"+inWidth+"----inHeight:"+inHeight);
        if (mVideoEncoder.mEncodeType == 2){
            mVideoEncoder.updateResolution(inWidth,inHeight);
            return;
        }else {
            long mychTime = System.currentTimeMillis();
            if (mychTime - updateResolutionTimeStamp < 2000L) {
                return;
            }
            isUpdateResolutionRatio = true;
            mVideoEncoder.setHasUpdateResolution(true);
            mUpdateResolutionWidth = inWidth;
            mUpdateResolutionHeight = inHeight;
            mVideoEncoder.stopRecording();
            mVideoEncoder.clear();
            mVideoEncoder = null;
            mVideoEncoder = temVideoEncoder;
            isUpdateResolutionRatio = false;
            updateResolutionTimeStamp = System.currentTimeMillis();
        }
    }

    /**
     * Holds the parsed effect resources that drawFaceu passes to drawEffect.
     */
    QHVCEffectManager effectManager = new QHVCEffectManager();

    /**
     * Clears cached effect state first, so any path other than a successfully parsed type 1
     * resource leaves no effect loaded.
     */
    public void ChangeFaceUID(String path) {
        if (m_draw_eff == null || effectManager == null)
            return;
        m_draw_eff.clearCache();
        effectManager.clear();

        if (QHVCDrawEff2.TypeOfRes(path) == 1) {
            int n_ret = -1;
            // A thrown error keeps n_ret at -1, which is handled as a parse failure.
            try
            {
                n_ret = effectManager.parseLocalConfig(path);
            }catch (Throwable t){

            }
            // On failure the manager is cleared again; on success the cache is sized to the number
            // of PNGs the configuration lists.
            if (n_ret != 0) {
                effectManager.clear();
            } else {
                m_draw_eff.SetCacheNum(effectManager.GetPngTotalNum());
            }
            m_draw_eff.setUseEffMask(false);
        }
    }

    public static boolean isUpdateResolutionRatio = false;

    //Full path of resources as parameters
    public int changeFaceUIDByPath(String path,int repeatTimes) {
        int n_ret = 0;
        if (m_draw_eff == null || effectManager == null){
            n_ret = -4;
            return n_ret;
        }

        m_draw_eff.clearCache();
        m_draw_eff.setPalyTimes(repeatTimes);
        effectManager.clear();
        effectManager.setResourcePath(path);

        if (QHVCDrawEff2.TypeOfRes(path) == 1) {
            n_ret = -1;
            try
            {
                n_ret = effectManager.parseLocalConfigByResourcePath(path);
            }catch (Throwable t){

            }
            if (n_ret != 0) {
                effectManager.clear();
            } else {
                m_draw_eff.SetCacheNum(effectManager.GetPngTotalNum());
            }
            m_draw_eff.setUseEffMask(false);
        }
        RecorderLogger.i(TAG,"----changeFaceUIDByPath()----sourcePath:"+path+"----playTimes:"+repeatTimes+"---n_ret:"+n_ret);
        return n_ret;
    }

    /**
     * Copies the newest face points while holding stack_lock so drawing works on a snapshot
     * outside the lock; peek leaves that face on the stack.
     */
    private void drawFaceu() {
        PointF[] points = null;
        int re_width = 0, re_height = 0;

        if (m_draw_eff != null && m_draw_eff.getUseEff()) {
            synchronized (m_draw_eff.stack_lock) {

                if (m_draw_eff.stack_faces.size() > 0) {
                    PointF[] x_points = m_draw_eff.stack_faces.peek();
                    points = new PointF[x_points.length];
                    for (int i = 0; i < x_points.length; i++) {
                        points[i] = new PointF();
                        points[i].x = x_points[i].x;
                        points[i].y = x_points[i].y;
                    }

                    re_width = mIncomingWidth / m_scale_dectect;
                    re_height = mIncomingHeight / m_scale_dectect;
                }
            }
        }
        // Non-null points imply m_draw_eff is non-null, since they are only filled inside that
        // check.
        if ( (points != null && points.length > 0)) {
            m_draw_eff.drawEffect(points,re_width ,re_height ,mIncomingWidth ,mIncomingHeight
                                          ,mDisplayProjectionMatrix ,m_scale_dectect
                                          ,m_scale_dectect
                                          ,effectManager ,mTextureProgram
                                          ,mRect ,false,mNeedPreviewMirro,m_b_use_qhface);
        }
    }

    /**
     * The capture happens on a later frame, in getOutputImage.
     */
    public void setNeedCapture(){
        mNeedCapture.set(true);
    }

    /**
     * At most one capture per 800 ms; a throttled request keeps the flag set and is retried on
     * later frames. Pixels are read from the origin at the raw surface size, not from the fitted
     * viewport, with rows bottom-up as glReadPixels returns them.
     */
    public void getOutputImage(){
        if(mNeedCapture.get()){
            if (System.currentTimeMillis() - savePicTimeStamp > 800){
                savePicTimeStamp = System.currentTimeMillis();
            }else {
                return;
            }

            // For example, a 1080x1920 surface needs 1080*1920*4 = 8,294,400 bytes.
            if (buffer == null || buffer.length != screenWidth*screenHeight*4){
                buffer = new byte[screenWidth*screenHeight*4];
            }

            final ByteBuffer buf = ByteBuffer.wrap(buffer);

            GLES20.glReadPixels(0, 0, screenWidth, screenHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

            if (mVideoEncoder != null){
                final RecorderOutputImageCallBack recorderOutputImageCallBack = mVideoEncoder.getPublish().getRecorderOutputImageCallBack();
                if (recorderOutputImageCallBack != null && savePicThreadPool != null){
                    // The copy lets the next capture overwrite the shared buffer while the
                    // callback still holds its image.
                    final byte[] image = buf.array().clone();
                    savePicThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The callback runs on the single-thread executor and is handed the
                            // copy of the reused buffer's backing array.
                            recorderOutputImageCallBack.onOutputImage(image,1,screenWidth,screenHeight);
                            RecorderLogger.i(TAG,"----getOutputImage()----m_surface_width:"+m_surface_width+"----m_surface_height:"+m_surface_height);
                        }
                    });
                }
            }
            // Cleared even when no encoder or callback exists, so such a request is dropped.
            mNeedCapture.set(false);
        }

    }

    /**
     * Lets onDrawFrame call startRecording on the next frame that finds the encoder idle.
     */
    public void startEncode(){
        mEnabledStartEncode.set(true);
    }




    /**
     * Replaces the H.265 SurfaceTexture that onDrawFrame later hands to the encoder along with
     * mH265TextureId.
     */
    public void setSharedSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.mH265SurfaceTexture = surfaceTexture;
    }

    public boolean enableVideo = true;

    public SurfaceTexture mH265SurfaceTexture;

    public HCFullFrameRect mH265FullScreen;

    public int mH265TextureId;

    /**
     * Static minimum gap in ms between frames handed to the encoder, shared by all instances.
     */
    public static Long FPSDistancia = 1L;//ms

}
