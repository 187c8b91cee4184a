/*
 * Runs a dedicated looper thread that takes camera frames from an external texture and draws each
 * one into an EGL window surface that feeds a video encoder. On the way, a frame may pass through
 * a beauty filter, face effects and bitmap watermarks. With encode type 2, the drawn frame is also
 * read back as YUV bytes and handed to a LiveCloudRecorder on a single-thread executor. Public
 * methods are called from other threads and post messages to EncoderHandler, which runs the handle
 * methods on the encoder thread. startRecording must come first because it creates that thread and
 * handler. Filter levels cross threads as AtomicIntegers scaled by 100, while paint_lock and
 * updateRosolutionLock guard the drawing and the watermark manager.
 */
package com.qihoo.livecloud.hc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.faceu.QHVCDrawEff2;
import com.qihoo.livecloud.faceu.QHVCEffectManager;
import com.qihoo.livecloud.gp.recorder.watermark.GPWaterMarkForHRecord;
import com.qihoo.livecloud.gp.recorder.watermark.GPWaterMarkForHRecordManager;
import com.qihoo.livecloud.hc.util.YuvConverter;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.makeup.gpu.QhMakeUpApi;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** This class encodes the video frames. */
@SuppressLint("NewApi")
public class HCTextureMovieEncoder implements Runnable {
  private static final boolean VERBOSE = false;
  /**
   * Plain 2D texture program shared by watermark and face-effect drawing; it is created lazily on
   * the encoder thread and nulled by releaseContextObjects, so it is rebuilt in whichever EGL
   * context is current.
   */
  HCTexture2dProgram mTextureProgram;
  /**
   * Draws each watermark bitmap over the frame, using the portrait or landscape routine chosen by
   * mRecordingMode.
   */
  HCDrawEff drawEff = new HCDrawEff();
  private static final String TAG = "TextureMovieEncoder";

  /*
   * Encoder states.
   */
  private Object mReadyFence = new Object(); // guards ready/running
  /**
   * Set to true by the encoder thread only once mHandler exists; frameAvailable and setTextureId
   * drop their calls while it is false.
   */
  private boolean mReady;
  /**
   * Set by startRecording before the thread starts, so a second call returns early; run() clears
   * it together with mReady when the looper exits.
   */
  private boolean mRunning;
  /**
   * Written on the encoder thread and read without the lock by stopRecording and the setters,
   * hence volatile.
   */
  private volatile EncoderHandler mHandler;
  /**
   * A value of 2 switches to the readback path: drainEncoder is skipped and publishData sends YUV
   * to the publisher. The two-argument constructor defaults it to 1.
   */
  public int mEncodeType;
  private LiveCloudRecorder m_publish;
  /**
   * Only the three-argument constructor sets this; when it is false, every frame is drawn plainly,
   * with no beauty filter or face effects.
   */
  private boolean isUsePublish;

  /**
   * The publisher is stored for publishData and forwarded to the encoder core if one exists;
   * prepareEncoder forwards it again when it builds the core, so this can be called before or
   * after recording starts.
   */
  public void setPublish(LiveCloudRecorder publish) {
    m_publish = publish;
    if (mVideoEncoder != null) {
      mVideoEncoder.SetPublish(publish);
    }
  }

  public LiveCloudRecorder getPublish() {
    return m_publish;
  }

  /**
   * Held for the whole drawing of each frame, so outside code that synchronizes on it never
   * interleaves with a draw.
   */
  public final Object paint_lock = new Object();
  /**
   * Guards waterMarkForHRecordManager between clear() on a caller thread and the watermark loop on
   * the encoder thread.
   */
  public final Object updateRosolutionLock = new Object();

  private Context mContext;

  /*
   * Recording state.
   */
  private HCEglCore mEglCore;
  private HCWindowSurface mInputWindowSurface;
  private HCFullFrameRect mFullScreen;
  private int mTextureId;
  /**
   * Write index into g_timestamps, advanced on the encoder thread once per drawn frame.
   */
  private int m_n_stamp_index = 0;
  /**
   * Read index into g_timestamps, advanced on the executor thread once per publish task, so the
   * nth task reads the slot the nth frame wrote.
   */
  private int stamp_index = 0;
  public int mH265TextureId;
  public SurfaceTexture mH265SurfaceTexture;
  public static final int TIME_STAMP_LEN = 100;
  /**
   * Ring of wall-clock milliseconds taken when each frame is drawn; it is static, so all instances
   * share it.
   */
  public static long[] g_timestamps = new long[TIME_STAMP_LEN];
  private HCVideoEncoderCore mVideoEncoder;
  /**
   * publishData only adds a frame to mOutputQueue while that queue holds fewer than this many
   * arrays.
   */
  private static final int QUEUE_FRAME = 5;
  /**
   * Number of byte arrays preallocated into the input pool, and the capacity of both queues.
   */
  private static final int QUEUE_NUM = 7;
  private LinkedBlockingQueue<byte[]> mInputQueue = null;
  private LinkedBlockingQueue<byte[]> mOutputQueue = null;
  private ExecutorService mEncodeExecutor = null;
  /**
   * While this flag or pauseEncoderFlag is true, handleFrameAvailable returns at once, with no
   * draw and no swap.
   */
  private boolean hasUpdateResolution = false;
  private boolean pauseEncoderFlag = false;

  /** Encoder configuration. */
  public static class EncoderConfig {
    final File mOutputFile;
    int mWidth;
    int mHeight;
    final int mBitRate;
    final int mFps;
    final int mIframeInterval;
    final EGLContext mEglContext;
    final int m_render_width;
    final int m_render_height;
    final int m_render_scale;
    final boolean m_b_useqhface;

    public EncoderConfig(
        File outputFile,
        int width,
        int height,
        int bitRate,
        int fps,
        int iframeInterval,
        EGLContext sharedEglContext,
        int render_width,
        int render_height,
        int render_scale,
        boolean bUseqhface) {
      mOutputFile = outputFile;
      mWidth = width;
      mHeight = height;
      mBitRate = bitRate;
      mFps = fps;
      mIframeInterval = iframeInterval;
      mEglContext = sharedEglContext;
      m_render_width = render_width;
      m_render_height = render_height;
      m_render_scale = render_scale;
      m_b_useqhface = bUseqhface;
    }

    @Override
    public String toString() {
      return "EncoderConfig ["
          + "mWidth="
          + mWidth
          + ", mHeight="
          + mHeight
          + ", mBitRate="
          + mBitRate
          + ", mFps="
          + mFps
          + ", mIframeInterval="
          + mIframeInterval
          + ", m_render_width="
          + m_render_width
          + ", m_render_heigth="
          + m_render_height
          + ", m_render_scale="
          + m_render_scale
          + ", m_b_useqhface="
          + m_b_useqhface
          + "]";
    }
  }

  /** Encoder constructor */
  public HCTextureMovieEncoder(Context context, int encodeType) {
    // The caller's encodeType decides the readback path; isUsePublish stays false with this
    // constructor.
    mEncodeType = encodeType;
    mReady = false;
    mRunning = false;
    mContext = context;
    waterMarkForHRecordManager = new GPWaterMarkForHRecordManager();
    RecorderLogger.i(TAG, "HCTextureMovieEncoder()--encodeType:" + encodeType);
  }

  public HCTextureMovieEncoder(Context context) {
    this(context, 1);
  }

  public HCTextureMovieEncoder(Context context, int encodeType, boolean flag) {
    isUsePublish = flag;
    mReady = false;
    mRunning = false;
    mEncodeType = encodeType;
    mContext = context;
    waterMarkForHRecordManager = new GPWaterMarkForHRecordManager();
    RecorderLogger.i(TAG, "HCTextureMovieEncoder()--encodeType:" + encodeType);
  }

  public void clear() {
    // Nulling the manager under the same lock the draw loop holds lets a frame in progress finish
    // its loop; later frames draw no watermarks.
    synchronized (updateRosolutionLock) {
      if (waterMarkForHRecordManager != null) {
        RecorderLogger.i(TAG, "clear()---waterMarkForHRecordManager()");
        waterMarkForHRecordManager.clear();
        waterMarkForHRecordManager = null;
      }
    }
  }

  /*
   * WaterMark
   */
  private GPWaterMarkForHRecordManager waterMarkForHRecordManager;

  /**
   * Delegates to the manager; x and y are later passed to the portrait or landscape draw routine
   * of HCDrawEff.
   */
  public boolean addWaterMark(Bitmap image, int x, int y) {
    RecorderLogger.i(TAG, "addWaterMark()--x:" + x + "---y:" + y);
    return waterMarkForHRecordManager.addWaterMark(image, x, y);
  }

  /**
   * Tells the video recorder to start recording. (Call from non-encoder thread.)
   *
   * <p>Creates a new thread, which will create an encoder using the provided configuration.
   *
   * <p>Returns after the recorder thread has started and is ready to accept Messages. The encoder
   * may not yet be fully configured.
   */
  public void startRecording(EncoderConfig config, int rotate) {
    RecorderLogger.i(TAG, "Encoder: startRecording()");
    synchronized (mReadyFence) {
      if (mRunning) {
        RecorderLogger.i(TAG, "Encoder thread already running");
        return;
      }
      // Marked running before the thread starts, so a concurrent second call sees it and returns.
      mRunning = true;
      new Thread(this, "TextureMovieEncoder").start();
      // Looping on mReady covers spurious wakeups and ignored interrupts; the wait ends once run()
      // has created the handler and called notify.
      while (!mReady) {
        try {
          mReadyFence.wait();
        } catch (InterruptedException ie) {
          // ignore
        }
      }
    }
    // The encoder thread reads both fields while handling MSG_START_RECORDING, so they are set
    // before the message is posted.
    this.m_config = config;
    this.mRecordingMode = rotate;
    mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
  }

  /**
   * Tells the video recorder to stop recording. (Call from non-encoder thread.)
   *
   * <p>Returns immediately; the encoder/muxer may not yet be finished creating the movie.
   */
  public void stopRecording() {
    // A call before startRecording, or after the thread has exited, does nothing.
    if (mHandler == null) {
      return;
    }
    RecorderLogger.i(TAG, "stopRecording()");
    // Stop releases the encoder and GL objects first; quit then ends the looper, and run() resets
    // the flags so startRecording can be used again.
    mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
    mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
    // We don't know when these will actually finish (or even start). We don't want to
    // delay the UI thread though, so we return immediately.
  }

  /** Returns true if recording has been started. */
  public boolean isRecording() {
    synchronized (mReadyFence) {
      return mRunning;
    }
  }

  /**
   * Tells the video recorder to refresh its EGL surface. (Call from non-encoder thread.)
   *
   * <p>Call this after the surface has been recreated.
   */
  public void updateSharedContext(EGLContext sharedContext) {
    // There is no null check here, so this must only be called while the encoder thread is
    // running.
    mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
  }

  int m_n_mirro = 0;
  /**
   * Filter levels stored as the float times 100, truncated: 0.55f becomes 55 and is read back as
   * 0.55f, while 0.557f also becomes 55.
   */
  AtomicInteger m_atom_meiyan_index = new AtomicInteger(0);
  AtomicInteger m_atom_white_index = new AtomicInteger(0);
  AtomicInteger m_atom_sharpface_index = new AtomicInteger(0);
  AtomicInteger m_atom_bigeye_index = new AtomicInteger(0);

  /**
   * Unlike the levels, the mirror flag goes through a message, and handleSetMirro applies it on
   * the encoder thread.
   */
  public void SetIsNeedMirro(boolean b_mirro) {
    if (mHandler == null) {
      return;
    }
    m_n_mirro = b_mirro ? 1 : 0;
    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_MIRRO, m_n_mirro, 0));
  }

  /**
   * Before the encoder thread exists the value is not stored, so a level set before startRecording
   * is lost.
   */
  public void setMeiyanIndex(float index) {
    if (mHandler == null) {
      return;
    }
    m_atom_meiyan_index.set((int) (index * 100));
  }

  public void setWhiteIndex(float index) {
    if (mHandler == null) {
      return;
    }

    m_atom_white_index.set((int) (index * 100));
  }

  public void setSharpFaceIndex(float index) {
    if (mHandler == null) {
      return;
    }

    m_atom_sharpface_index.set((int) (index * 100));
  }

  public void setBigEyeIndex(float index) {
    if (mHandler == null) {
      return;
    }

    m_atom_bigeye_index.set((int) (index * 100));
  }

  /**
   * One array is filled for every frame and passed by reference in each MSG_FRAME_AVAILABLE
   * message.
   */
  float[] transform_matrix = new float[16];
  /**
   * Filled on the encoder thread from mH265SurfaceTexture before each readback.
   */
  float[] mH265Transform_matrix = new float[16];
  /**
   * Tells the video recorder that a new frame is available. (Call from non-encoder thread.)
   *
   * <p>This function sends a message and returns immediately. This isn't sufficient -- we don't
   * want the caller to latch a new frame until we're done with this one -- but we can get away with
   * it so long as the input frame rate is reasonable and the encoder thread doesn't stall.
   */
  public void frameAvailable(SurfaceTexture st) {
    synchronized (mReadyFence) {
      if (!mReady) {
        return;
      }
    }

    st.getTransformMatrix(transform_matrix);
    long timestamp = st.getTimestamp();

    if (timestamp == 0) {
      // Seeing this after device is toggled off/on with power button.  The
      // first frame back has a zero timestamp.
      //
      // MPEG4Writer thinks this is cause to abort() in native code, so it's very
      // important that we just ignore the frame.
      RecorderLogger.e(TAG, "HEY: got SurfaceTexture with timestamp of zero");
      return;
    }

    // The 64-bit nanosecond timestamp is split into two int args: the high 32 bits go in arg1 and
    // the low 32 bits in arg2.
    mHandler.sendMessage(
        mHandler.obtainMessage(
            MSG_FRAME_AVAILABLE,
            (int) (timestamp >> 32),
            (int) timestamp,
            transform_matrix));
  }

  /**
   * Tells the video recorder what texture name to use. This is the external texture that we're
   * receiving camera previews in. (Call from non-encoder thread.)
   */
  public void setTextureId(int id) {
    // Calls made before the thread is ready are dropped, so the texture id must be sent after
    // startRecording.
    synchronized (mReadyFence) {
      if (!mReady) {
        return;
      }
    }
    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TEXTURE_ID, id, 0, null));
  }

  /**
   * Encoder thread entry point. Establishes Looper/Handler and waits for messages.
   *
   * <p>
   *
   * @see java.lang.Thread#run()
   */
  @Override
  public void run() {
    // The looper must be prepared before the handler is built, so the handler binds to this
    // thread's queue.
    Looper.prepare();
    synchronized (mReadyFence) {
      // The handler is created and published under the fence before notify, so startRecording
      // never sees a null mHandler.
      mHandler = new EncoderHandler(this);
      mReady = true;
      mReadyFence.notify();
    }
    // Blocks here, dispatching messages, until MSG_QUIT calls quit().
    Looper.loop();

    RecorderLogger.i(TAG, "Encoder thread exiting");
    synchronized (mReadyFence) {
      // Clearing both flags lets a later startRecording create a fresh thread.
      mReady = mRunning = false;
      mHandler = null;
    }
  }

  /*
   * Recording state
   */
  private int mRecordingMode;
  EncoderConfig m_config;

  /*
   * Handles encoder state change requests. The handler is created on the encoder thread.
   */
  private static class EncoderHandler extends Handler {
    /**
     * The weak reference keeps the handler from holding the encoder alive; once the encoder is
     * collected, messages are logged and dropped.
     */
    private WeakReference<HCTextureMovieEncoder> mWeakEncoder;

    public EncoderHandler(HCTextureMovieEncoder encoder) {
      mWeakEncoder = new WeakReference<HCTextureMovieEncoder>(encoder);
    }

    @Override // runs on encoder thread
    public void handleMessage(Message inputMessage) {
      int what = inputMessage.what;
      Object obj = inputMessage.obj;

      HCTextureMovieEncoder encoder = mWeakEncoder.get();
      if (encoder == null) {
        RecorderLogger.e(TAG, "EncoderHandler.handleMessage: encoder is null");
        return;
      }

      switch (what) {
        case MSG_START_RECORDING:
          encoder.handleStartRecording((EncoderConfig) obj);
          break;
        case MSG_STOP_RECORDING:
          encoder.handleStopRecording();
          break;
        case MSG_FRAME_AVAILABLE:
          {
            // Masking arg2 stops sign extension: a low half of 0x80000000 arrives as a negative
            // int and would otherwise set all 32 upper bits.
            long timestamp = (((long) inputMessage.arg1) << 32) | (((long) inputMessage.arg2) & 0xffffffffL);
            encoder.handleFrameAvailable((float[]) obj, timestamp);
          }
          break;
        case MSG_SET_TEXTURE_ID:
          encoder.handleSetTexture(inputMessage.arg1);
          break;
        case MSG_UPDATE_SHARED_CONTEXT:
          encoder.handleUpdateSharedContext((EGLContext) inputMessage.obj);
          break;
        case MSG_QUIT:
          // Quits only this thread's looper; messages still queued behind it are not handled.
          Looper.myLooper().quit();
          break;
        case MSG_UPDATE_FACEU_ID:
          encoder.handleFaceuID((String) inputMessage.obj);
          break;
        case MSG_SET_MIRRO:
          encoder.handleSetMirro(inputMessage.arg1);
          break;
        case MSG_UPDATE_FACEU_PATH:
          encoder.handlerFaceIDBypath((String) obj);
          break;

        default:
          // Any message code not listed here throws on the encoder thread and ends its loop.
          throw new RuntimeException("Unhandled msg what=" + what);
      }
    }
  }

  /**
   * Uses only the config's encoder fields; m_config and mRecordingMode come from the fields
   * startRecording set.
   */
  private void handleStartRecording(EncoderConfig config) {
    prepareEncoder(
        config.mEglContext,
        config.mWidth,
        config.mHeight,
        config.mBitRate,
        config.mFps,
        config.mIframeInterval,
        config.mOutputFile);
  }

  /**
   * Created lazily on the encoder thread, where the GL context is current, and destroyed in
   * releaseContextObjects.
   */
  private HCGPUImageFilterQhSoften m_gpubeauty;
  private ByteBuffer outputFrameBuffer;
  private byte[] tempData;
  private int outputFrameSize;
  private YuvConverter yuvConverter;
  /**
   * Fills the input pool with QUEUE_NUM arrays of len bytes and leaves the output queue empty.
   * Both queues persist until releaseEncoder nulls them, and the single-thread executor keeps
   * publish tasks in frame order.
   */
  private void initQueue(int len) {
    if (mInputQueue == null) {
      mInputQueue = new LinkedBlockingQueue<byte[]>(QUEUE_NUM);
      for (int i = 0; i < QUEUE_NUM; i++) {
        byte[] tempByte = new byte[len];
        mInputQueue.offer(tempByte);
      }

      mOutputQueue = new LinkedBlockingQueue<byte[]>(QUEUE_NUM);
    }

    if (mEncodeExecutor == null) {
      mEncodeExecutor = Executors.newFixedThreadPool(1);
    }
  }

  boolean m_b_mirro = false;

  private void handleSetMirro(int mirro) {
    m_b_mirro = (mirro == 1);
  }

  private void handleMeiyanIndex(float index) {
    m_f_meiyan_index_inner = index;
  }

  QHVCDrawEff2 m_draw_eff;

  /**
   * The face points, the face stack and the effect switches used when drawing all come from this
   * object.
   */
  public void setDraEff(QHVCDrawEff2 m_draw_eff_in) {
    m_draw_eff = m_draw_eff_in;
  }

  /**
   * Reflects each x about the width: with w = 720, x = 100 becomes 620.
   */
  private void Mirror(PointF[] points, int w) {
    for (int i = 0; i < points.length; i++) {
      points[i].x = w - points[i].x;
    }
  }

  /**
   * Logs the average rate since the first call with integer division; 95 frames after 3 seconds
   * logs 31, and nothing is logged during the first second.
   */
  private void printAverageFps() {
    if (!canPrintFps) {
      return;
    }
    if (startTime == 0L) {
      startTime = System.currentTimeMillis();
    }
    frameNumber++;
    long interval = (System.currentTimeMillis() - startTime) / 1000L;
    if (interval > 0) {
      int fps = (int) (frameNumber / interval);
      if (Logger.LOG_ENABLE) Logger.d(TAG, "TextureMovieEncoder, averageFps : " + fps);
    }
  }

  float m_f_meiyan_index_inner = 0;
  float m_f_white_index_inner = 0;
  float m_f_sharp_face_index_inner = 0;
  float m_f_big_eye_index_inner = 0;
  /**
   * Set by prepareEncoder when the configured width equals the height.
   */
  boolean isSqare = false;
  private long tempTime;

  /**
   * A unit rectangle sprite that serves as the quad for watermark and face-effect drawing.
   */
  private final HCDrawable2d mRectDrawable = new HCDrawable2d(HCDrawable2d.Prefab.RECTANGLE);
  private final HCSprite2d mRect = new HCSprite2d(mRectDrawable);

  QHVCEffectManager effectManager = new QHVCEffectManager();

  private long firstReadPixels = 0;
  private ArrayList<Long> readPixelsCostTimeList;
  private boolean noSave10Min = true;
  private boolean noSave30Min = true;
  private boolean noSave60Min = true;
  private long Min10 = 10 * 60 * 1000;
  private long Min30 = 30 * 60 * 1000;
  private long Min60 = 60 * 60 * 1000;

  /**
   * Handles incoming frame of data.
   *
   * @param transformMatrix the texture transform matrix from SurfaceTexture.
   * @param timestampNanos the frame's timestamp, from SurfaceTexture.
   */
  private void handleFrameAvailable(float[] transformMatrix, long timestampNanos) {
    /**
     * No event should be handled between updateResolution() is called and setHasUpdateResolution()
     * is finished.
     */
    if (hasUpdateResolution || pauseEncoderFlag) {
      return;
    }

    tempTime = System.currentTimeMillis();

    // Pulls pending output from the encoder before this frame's buffer is swapped into its input
    // surface; type 2 skips this.
    if (mEncodeType != 2 && !pauseEncoderFlag) {
      mVideoEncoder.drainEncoder(false);
    }

    // The levels are snapshotted once so every draw in this frame uses the same values, even if a
    // setter runs meanwhile.
    m_f_meiyan_index_inner = m_atom_meiyan_index.get() / 100.0f;
    m_f_white_index_inner = m_atom_white_index.get() / 100.0f;
    m_f_sharp_face_index_inner = m_atom_sharpface_index.get() / 100.0f;
    m_f_big_eye_index_inner = m_atom_bigeye_index.get() / 100.0f;

    synchronized (paint_lock) {
      // For a square config the height or width was stretched to 16:9. Example: 720x720 portrait
      // becomes 720x1280, so the viewport is (0, -360, 720, 1280) and crops the middle.
      if (isSqare) {
        if (mRecordingMode == 1) {
          GLES20.glViewport(0, -(m_config.mWidth / 2), m_config.mWidth, m_config.mHeight);
        } else {
          GLES20.glViewport(-(m_config.mHeight / 2), 0, m_config.mWidth, m_config.mHeight);
        }
      }

      // The frame is drawn plainly when not in publish mode, when all four levels lie outside 0.1
      // to 1.0, or when makeup authorization fails. Levels of 0.05 everywhere draw plainly; a
      // single level of 0.3 engages the filter.
      if (!isUsePublish
          || (((m_f_meiyan_index_inner < 0.1f) || (m_f_meiyan_index_inner > 1.0f))
              && ((m_f_white_index_inner < 0.1f) || (m_f_white_index_inner > 1.0f))
              && ((m_f_sharp_face_index_inner < 0.1f) || (m_f_sharp_face_index_inner > 1.0f))
              && ((m_f_big_eye_index_inner < 0.1f) || (m_f_big_eye_index_inner > 1.0f)))
          || QhMakeUpApi.isAuthorizeSuccess() == false) {

        mFullScreen.drawFrame(mTextureId, transformMatrix, (m_b_mirro));

      } else {
        if (m_gpubeauty == null) {
          m_gpubeauty = new HCGPUImageFilterQhSoften(mContext);
        }

        m_gpubeauty.setSoftenLevel(m_f_meiyan_index_inner);
        m_gpubeauty.setMeibaiLevel(m_f_white_index_inner);
        m_gpubeauty.setShouLianLevel(m_f_sharp_face_index_inner);
        m_gpubeauty.setDayanLevel(m_f_big_eye_index_inner);

        // Mode 1 is used without face points. With points, mode 3 uses an eye ratio from the
        // points scaled by the render scale, and a ratio of exactly 0 falls back to 0.25.
        int mode = 1;
        float left_eyes_scale = 0.6f;
        if (m_draw_eff != null
            && m_draw_eff.getUseFacePoint() == true
            && m_draw_eff.points != null) {
          mode = 3;
          left_eyes_scale =
              HCGPUImageFilterQhSoften.getEyesRatio(m_draw_eff.points, m_config.m_render_width)
                  * m_config.m_render_scale;
          if (left_eyes_scale == 0.0f) {
            left_eyes_scale = 0.25f;
            mode = 3;
          }
        }

        // The two calls differ only in the fifth argument, 0 or 1, and in whether plain or
        // mirrored texture coordinates are passed.
        if (!this.m_b_mirro) {
          m_gpubeauty._onDraw(
              mTextureId,
              m_config.m_render_width / m_config.m_render_scale,
              m_config.m_render_height / m_config.m_render_scale,
              0,
              0,
              0,
              m_config.mWidth,
              m_config.mHeight,
              mFullScreen.GetRectDrawable().getVertexArray(),
              mFullScreen.GetRectDrawable().getTexCoordArray(),
              mode,
              m_draw_eff == null ? null : m_draw_eff.points,
              transformMatrix,
              left_eyes_scale);
        } else {
          m_gpubeauty._onDraw(
              mTextureId,
              m_config.m_render_width / m_config.m_render_scale,
              m_config.m_render_height / m_config.m_render_scale,
              0,
              1,
              0,
              m_config.mWidth,
              m_config.mHeight,
              mFullScreen.GetRectDrawable().getVertexArray(),
              mFullScreen.GetRectDrawable().getTexMirroCoordArray(),
              mode,
              m_draw_eff == null ? null : m_draw_eff.points,
              transformMatrix,
              left_eyes_scale);
        }
      }

      // Face effects are drawn over the filtered frame, and only in publish mode with the face API
      // authorized.
      if (isUsePublish) {
        if (QhFaceApi.isAuthorizeSuccess()) {
          drawFaceU();
        }
      }

      if (drawEff != null && waterMarkForHRecordManager != null) {
        if (mTextureProgram == null) {
          mTextureProgram = new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_2D);
        }
        synchronized (updateRosolutionLock) {
          // Rechecked inside the lock because clear() may have nulled the manager between the
          // outer check and taking the lock.
          if (waterMarkForHRecordManager != null) {
            for (GPWaterMarkForHRecord record : waterMarkForHRecordManager.getWaterMarkPool()) {
              Bitmap image = record.getImage();
              int x = record.getX();
              int y = record.getY();
              if (image != null) {
                if (mRecordingMode == 1) {
                  drawEff.drawEffect_porirait(
                      x,
                      y,
                      m_config.m_render_width,
                      m_config.m_render_height,
                      mRect,
                      mTextureProgram,
                      image,
                      HCCameraSurfaceRenderer.mDisplayProjectionMatrix);
                } else if (mRecordingMode == 2) {
                  drawEff.drawEffect_landscape(
                      x,
                      y,
                      m_config.m_render_height,
                      m_config.m_render_width,
                      mRect,
                      mTextureProgram,
                      image,
                      HCCameraSurfaceRenderer.mDisplayProjectionMatrix);
                }
              }
            }
          } else {
            // Returning here skips setPresentationTime and swapBuffers, so this frame never
            // reaches the encoder.
            return;
          }
        }
      }

      // The index wraps before the write, so it stays in 0..99.
      if ((m_n_stamp_index) >= TIME_STAMP_LEN) {
        m_n_stamp_index = 0;
      }
      g_timestamps[m_n_stamp_index] =
          System.currentTimeMillis(); // noted that is not an accurate timestamp
      m_n_stamp_index++;

      // In type 2 the window surface draws into mH265SurfaceTexture (see prepareEncoder); this
      // latches its texture and reads it back for publishing.
      if (mEncodeType == 2 && !pauseEncoderFlag) {
        mH265SurfaceTexture.updateTexImage();
        mH265SurfaceTexture.getTransformMatrix(mH265Transform_matrix);
        publishData(mH265Transform_matrix);
      }
    }
    // Set the presentation time stamp from the SurfaceTexture's time stamp.  This
    // will be used by MediaMuxer to set the PTS in the video.
    mInputWindowSurface.setPresentationTime(timestampNanos);
    mInputWindowSurface.swapBuffers();
  }

  private void publishData(float[] transformMatrix) {

    if (yuvConverter == null) {
      yuvConverter = new YuvConverter();
    }

    // Stride rounds the width up to a multiple of 8, and the chroma rows take half the height
    // rounded up. Example: 720x1280 gives stride 720, slice height 640 and 720 × 1920 = 1,382,400
    // bytes; a width of 722 gives stride 728.
    int stride = ((m_config.mWidth + 7) / 8) * 8;
    int sliceHeight = (m_config.mHeight + 1) / 2;
    int pool_buffer_size = stride * (m_config.mHeight + sliceHeight);

    if (mInputQueue == null) {
      initQueue(pool_buffer_size);
    }

    // With the pool empty, this frame is dropped and one fresh array is added so a later frame can
    // proceed.
    tempData = mInputQueue.poll();
    if (tempData == null) {
      mInputQueue.offer(new byte[pool_buffer_size]);
      return;
    }
    // The converter writes YUV directly into the pooled array through this wrapper.
    outputFrameBuffer = ByteBuffer.wrap(tempData);
    final byte[] frameData = tempData;

    yuvConverter.convert(
        outputFrameBuffer, m_config.mWidth, m_config.mHeight, stride, mH265TextureId, transformMatrix);

    if (m_publish != null && mOutputQueue != null) {
      if (mEncodeExecutor != null && !mEncodeExecutor.isShutdown()) {

        // Sending runs off the encoder thread; frameData is captured as final so this task keeps
        // its own array.
        mEncodeExecutor.execute(
            new Runnable() {
              @Override
              public void run() {
                if (mOutputQueue != null) {
                  // Below QUEUE_FRAME the array is queued and the head is polled right back, sent,
                  // and returned to the input pool. Otherwise the array goes straight back to the
                  // pool and the frame is not sent.
                  if (mOutputQueue.size() < QUEUE_FRAME) {
                    mOutputQueue.offer(frameData);

                    if ((stamp_index) >= TIME_STAMP_LEN) {
                      stamp_index = 0;
                    }

                    long videoStamp = g_timestamps[stamp_index];
                    // An unset or zero slot is replaced by the current time; a slot more than one
                    // second off is only logged, not corrected.
                    if(videoStamp <= 0){
                      videoStamp = System.currentTimeMillis();
                    }else if (Math.abs(videoStamp - System.currentTimeMillis()) > 1000) {
                        if (Logger.LOG_ENABLE) RecorderLogger.i(TAG, "timestamp err!!!");
                    }
                    byte[] h265data = mOutputQueue.poll();

                    long dataToJavaTime = System.currentTimeMillis();
                    // Passes the stride, not the width, as the row length.
                    transformToYUVDataPublish(h265data, stride, m_config.mHeight, videoStamp);
                    if (Logger.LOG_ENABLE) {
                      RecorderLogger.d(
                          TAG,
                          "--transformToYUVDataPublish:"
                              + (System.currentTimeMillis() - dataToJavaTime)
                              + "-----------------------");
                    }

                    if (mInputQueue != null) {
                      mInputQueue.offer(h265data);
                    }
                  } else {
                    mInputQueue.offer(frameData);
                  }
                  stamp_index++;
                }
              }
            });
      }
    }
  }

  /**
   * Copies regions of the buffer into three planes, with the first w*h bytes as Y; every plane is
   * passed with row stride w. Example: 720x1280 gives a 921,600-byte Y plane.
   */
  private void transformToYUVDataPublish(byte[] h265data, int w, int h, long timestamp) {

    int len = w * h;

    byte[] y = Arrays.copyOfRange(h265data, 0, len);
    byte[] u = Arrays.copyOfRange(h265data, len, len * 3 / 2);
    byte[] v = Arrays.copyOfRange(h265data, len + w / 2, len * 3 / 2);
    m_publish.sendH265VideoData(y, w, u, w, v, w, timestamp);
  }

  /**
   * Before the encoder thread exists, the effect is loaded directly on the caller's thread;
   * afterwards it is loaded on the encoder thread.
   */
  public void updateFaceUID(String faceUID) {
    if (mHandler == null) {
      handleFaceuID(faceUID);
    } else {
      mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_FACEU_ID, faceUID));
    }
  }

  /**
   * Always clears the current effect first; only resources of type 1 are parsed, and a nonzero
   * result or a thrown error leaves the manager cleared.
   */
  private void handleFaceuID(String path) {
    effectManager.clear();
    int ures = QHVCDrawEff2.TypeOfRes(path);
    if (ures == 1) {
      int n_ret = -1;
      try {
        n_ret = effectManager.parseLocalConfig(path);
      } catch (Throwable e) {
        n_ret = -1;
      }
      if (n_ret != 0) {
        effectManager.clear();
      }
    }
  }

  /**
   * Ignored when the encoder thread is not running.
   */
  public void upFaceUByPath(String path) {
    if (mHandler != null) {
      mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_FACEU_PATH, path));
    }
  }

  /**
   * Returns 0 when the path is not of type 1 (only the resource path is set), the parse result
   * otherwise, -1 when parsing throws, and -4 when there is no manager.
   */
  public int handlerFaceIDBypath(String path) {
    if (effectManager != null) {
      effectManager.clear();
      effectManager.setResourcePath(path);
      int n_ret = 0;
      int ures = QHVCDrawEff2.TypeOfRes(path);
      if (ures == 1) {
        n_ret = -1;
        try {
          n_ret = effectManager.parseLocalConfigByResourcePath(path);
        } catch (Throwable e) {
          n_ret = -1;
        }
        if (n_ret != 0) {
          effectManager.clear();
        }
      }
      RecorderLogger.i(TAG, "LiveCloud------handlerFaceIDBypath():n_ret" + n_ret);
      return n_ret;
    } else {
      return -4;
    }
  }

  private void drawFaceU() {
    if (m_draw_eff == null) {
      return;
    }
    if (m_draw_eff.getUseEff() == false) {
      return;
    }

    PointF[] temp_points = null;
    int src_w = 0, src_h = 0;
    // Uses the newest face on the stack (peek, not pop) and copies its points, so drawing does not
    // alter the stored ones.
    if (m_draw_eff.stack_faces.size() > 0) {
      PointF[] cur_points = m_draw_eff.stack_faces.peek();
      temp_points = new PointF[cur_points.length];
      for (int i = 0; i < cur_points.length; i++) {
        temp_points[i] = new PointF();
        temp_points[i].x = (cur_points[i].x);
        temp_points[i].y = (cur_points[i].y);
      }
      // Source size is the render size divided by the scale; for example, 720 with scale 2 gives
      // 360.
      src_w = m_config.m_render_width / m_config.m_render_scale;
      src_h = m_config.m_render_height / m_config.m_render_scale;
    } else {
      return;
    }
    if (temp_points == null) {
      return;
    }
    if ((temp_points != null) && (temp_points.length > 0)) {
      if (mTextureProgram == null) {
        mTextureProgram = new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_2D);
      }

      m_draw_eff.drawEffect(
          temp_points,
          src_w,
          src_h,
          m_config.m_render_width,
          m_config.m_render_height,
          HCCameraSurfaceRenderer.mDisplayProjectionMatrix,
          m_config.m_render_scale,
          m_config.m_render_scale,
          effectManager,
          mTextureProgram,
          mRect,
          true,
          m_b_mirro,
          m_config.m_b_useqhface);
    }
  }

  int frameNumber = 0;
  boolean canPrintFps = true;
  long startTime = 0L;

  /**
   * Releases the encoder and GL state; the thread itself keeps running until MSG_QUIT.
   */
  private void handleStopRecording() {
    RecorderLogger.i(TAG, "handleStopRecording");
    releaseEncoder();
  }

  /** Sets the texture name that SurfaceTexture will use when frames are received. */
  private void handleSetTexture(int id) {
    RecorderLogger.i(TAG, "handleSetTexture " + id);
    mTextureId = id;
  }

  /** Tears down the EGL surface and context we've been using to feed the MediaCodec input surface,
   * and replaces it with a new one that shares with the new context.
   *
   * <p>This is useful if the old context we were sharing with went away (maybe a GLSurfaceView
   * that got torn down) and we need to hook up with the new one.
   */
  private void handleUpdateSharedContext(EGLContext newSharedContext) {
    // The surface, the context objects and then the EGL core are released, in that order; the new
    // core is made current before new programs are built, because programs belong to the current
    // context.
    RecorderLogger.i(TAG, "handleUpdatedSharedContext " + newSharedContext);

    // Release the EGLSurface and EGLContext.
    mInputWindowSurface.releaseEglSurface();
    mFullScreen.release(false);
    releaseContextObjects();
    mEglCore.release();

    // Create a new EGLContext and recreate the window surface.
    mEglCore = new HCEglCore(newSharedContext, 1);
    mInputWindowSurface.recreate(mEglCore);
    mInputWindowSurface.makeCurrent();

    // Create new programs and such for the new context.
    mFullScreen = new HCFullFrameRect(new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_EXT));
  }

  /**
   * Codes dispatched by EncoderHandler.handleMessage; MSG_QUIT ends the looper.
   */
  private static final int MSG_START_RECORDING = 0;
  private static final int MSG_STOP_RECORDING = 1;
  private static final int MSG_FRAME_AVAILABLE = 2;
  private static final int MSG_SET_TEXTURE_ID = 3;
  private static final int MSG_UPDATE_SHARED_CONTEXT = 4;
  private static final int MSG_QUIT = 20;
  private static final int MSG_UPDATE_FACEU_ID = 5;
  private static final int MSG_SET_MIRRO = 6;
  private static final int MSG_SET_MEIYAN_INDEX = 7;
  private static final int MSG_SET_SHOULIAN_INDEX = 8;
  private static final int MSG_SET_SHOULIAN_SWITCH = 9;
  private static final int MSG_UPDATE_FACEU_PATH = 10;

  private void prepareEncoder(
      EGLContext sharedContext,
      int width,
      int height,
      int bitRate,
      int fps,
      int iframeInterval,
      File outputFile) {
    RecorderLogger.i(TAG, "-----prepareEncoder()--------");
    // Errors from building HCVideoEncoderCore are printed and not rethrown.
    try {
      mVideoEncoder =
          new HCVideoEncoderCore(
              width,
              height,
              bitRate,
              fps,
              iframeInterval,
              outputFile,
              mRecordingMode,
              mEncodeType);
      mVideoEncoder.SetPublish(m_publish);
    } catch (Throwable e) {
      e.printStackTrace();
    }

    mEglCore = new HCEglCore(sharedContext, 1);
    // If setH265SurfaceTexture was called before startRecording, frames go to a Surface over that
    // texture instead of to the encoder's input surface.
    if (mH265SurfaceTexture != null) {
      mInputWindowSurface = new HCWindowSurface(mEglCore, new Surface(mH265SurfaceTexture), true);
    } else {
      mInputWindowSurface = new HCWindowSurface(mEglCore, mVideoEncoder.getInputSurface(), true);
    }
    // The surface must be current before HCFullFrameRect compiles its program.
    mInputWindowSurface.makeCurrent();

    mFullScreen = new HCFullFrameRect(new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_EXT));
    isSqare = false;
    // Division happens before multiplication: 720 becomes 720 / 9 * 16 = 1280, while 100 becomes
    // 11 * 16 = 176.
    if (m_config.mHeight == m_config.mWidth) {
      isSqare = true;
      if (mRecordingMode == 2) {
        m_config.mWidth = ((m_config.mHeight) / 9 * 16);
      } else {
        m_config.mHeight = ((m_config.mWidth) / 9 * 16);
      }
    }
  }

  /**
   * Takes effect on the next frame and is forwarded to the live encoder core if there is one.
   */
  public void setEncodeType(int encodeType) {
    RecorderLogger.i(TAG, "HCTextureMovieEncoder" + "-----setEncodeType()--------mEncodeType:" + encodeType);
    mEncodeType = encodeType;
    if (mVideoEncoder != null) {
      mVideoEncoder.setEncodeType(encodeType);
    }
  }

  private void releaseEncoder() {
    RecorderLogger.i(TAG, "HCTextureMovieEncoder" + "-----releaseEncoder()--------");

    // The encoder core is released first, then the GL objects, window surface, full-frame rect and
    // EGL core.
    if (mVideoEncoder != null) {
      mVideoEncoder.release();
      mVideoEncoder = null;
    }

    releaseContextObjects();

    if (mInputWindowSurface != null) {
      mInputWindowSurface.release();
      mInputWindowSurface = null;
    }
    if (mFullScreen != null) {
      mFullScreen.release(false);
      mFullScreen = null;
    }
    if (mEglCore != null) {
      mEglCore.release();
      mEglCore = null;
    }

    if (mEncodeExecutor != null) {
      // Waits without a time limit for queued publish tasks, so none is still running when the
      // queues are cleared and nulled below.
      mEncodeExecutor.shutdown();
      try {
        mEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
      } catch (Exception e) {
        e.printStackTrace();
      }
      mEncodeExecutor = null;
    }

    if (mInputQueue != null) {
      mInputQueue.clear();
      mInputQueue = null;
    }

    if (mOutputQueue != null) {
      mOutputQueue.clear();
      mOutputQueue = null;
    }
  }

  /** Drops the beauty filter, texture program and YUV converter made in the current context. */
  private void releaseContextObjects() {
    // After this, publishData builds a new YuvConverter and the next frame a new filter and
    // program, in whatever context is current.
    if (m_gpubeauty != null) {
      m_gpubeauty.onDestroy();
      m_gpubeauty = null;
    }
    mTextureProgram = null;
    yuvConverter = null;
  }

  /**
   * Forwards the new size to the publisher only, so m_publish must be set.
   */
  public void updateResolution(int new_width, int new_height) {
    RecorderLogger.i(TAG, "HCTextureMovieEncoder" + "-----updateResolution()--------");
    m_publish.updateResolutionRatio(new_width, new_height);
  }

  public void setHasUpdateResolution(boolean b_has_updated) {
    hasUpdateResolution = b_has_updated;
  }

  public void pauseEncoder() {
    // While paused, frames are ignored completely, including swapBuffers.
    pauseEncoderFlag = true;
    RecorderLogger.i(
        TAG,
        "LiveCloud ----" + "HCTextuteMovieEncoder" + "-----pauseEncoder()" + "+pauseEncoderFlag:" + pauseEncoderFlag);
  }

  public void resumeEncoder() {
    RecorderLogger.i(
        TAG,
        "LiveCloud ----" + "HCTextuteMovieEncoder" + "-----resumeEncoder()" + "+pauseEncoderFlag:" + pauseEncoderFlag);
    pauseEncoderFlag = false;
  }

  /**
   * Must be called before startRecording to redirect output in prepareEncoder; the texture id is
   * what YuvConverter reads back.
   */
  public void setH265SurfaceTexture(int textureID, SurfaceTexture surfaceTexture) {
    mH265TextureId = textureID;
    mH265SurfaceTexture = surfaceTexture;
  }
}
