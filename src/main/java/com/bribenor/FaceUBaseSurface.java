/*
 * Plays an animated face-sticker effect described by a local config: init reads the config through
 * MTFaceUInfoManager, builds one SurfaceInfo per texture per configured face and starts a producer
 * thread, optionally driven by a timer. Each producer tick (drawSurfaceTextures) decodes the
 * current frame's image files and draws them into Surfaces backed by SurfaceTextures. On the GL
 * thread, onDrawSurface latches those images, asks the listener for face data and advances the
 * open-mouth state. FaceUBaseRender then draws each texture as a quad placed by FaceUFaceParameter
 * from the face landmarks. mGLResourceLock guards the surfaces shared by both threads, and
 * mOpenMouthLock guards mOpenMouthState.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.view.Surface;

import com.hw.gles.EglCoreProxy;
import com.welsatix.glesutils.Sprite2d;
import com.welsatix.image.MTFaceUInfoManager;
import com.welsatix.math.MTMathUtils;
import com.welsatix.utils.MTFileUtils;
import com.nativecore.utils.LogDebug;
import com.utils.thread.BaseThreadEx;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.nio.Buffer;
import java.util.List;

public class FaceUBaseSurface extends SourceBaseSurface
{
	private static final String TAG = "BaseRender."+FaceUBaseSurface.class.getSimpleName();
	/**
	 * Sizes mFaceUFaceInfos; the listener fills these slots, and detection counting stops at the
	 * first slot not marked detected.
	 */
	public static final int MAX_FACE_NUMBER = 3;
	/**
	 * States passed to onFaceUStateChanged: EOF once the frame budget is used up, ERROR when a
	 * frame's image URL is missing or its file cannot be decoded.
	 */
	public static final int FACEU_STATE_EOF = 0;
	public static final int FACEU_STATE_ERROR = -1;

	/**
	 * Return values of init, also used as the error code in state callbacks.
	 */
	public static final int FACEU_ERROR_CODE_OK = 0;
	public static final int FACEU_ERROR_CODE_INIT_ERROR = -1;
	public static final int FACEU_ERROR_CODE_FILE_NOT_EXIST = -101;
	public static final int FACEU_ERROR_CODE_BAD_CONFIG = -102;
	public static final int FACEU_ERROR_CODE_DEOCDE_ERROR = -103;

	/**
	 * Open-mouth cycle: onDrawSurface moves CLOSE to OPEN when a detected face opens its mouth;
	 * the producer draws mouth frames and sets HAS_TEXTURE, then EOF after mOpenMouthFrames
	 * frames; the renderer resets EOF to CLOSE after drawing. While only OPEN, mouth frames are
	 * drawn into surfaces but not yet shown.
	 */
	private static final int OPEN_MOUTH_STATE_CLOSE = 0;
	private static final int OPEN_MOUTH_STATE_OPEN = 1;
	private static final int OPEN_MOUTH_STATE_HAS_TEXTURE = 2;
	private static final int OPEN_MOUTH_STATE_EOF = 3;

	/**
	 * Per-face detection result that the listener writes in onGetFaceInfo; points and angles are
	 * in the detector's frame of mFaceDetWidth by mFaceDetHeight.
	 */
	public static class FaceUFaceInfo
	{
		public boolean mDetected;
		public boolean mOpenMouth;
		public int mFaceDetWidth;
		public int mFaceDetHeight;
		public PointF[] mFacePoints;  // 测量点数组
		public boolean mFrontCamera; // 是否为前置摄像头
		public float mAngleX;        // 人脸在X轴上的转角
		public float mAngleY;        // 人脸在Y轴上的转角
		public float mAngleZ;        // 人脸在Z轴上的转角

		public boolean isHeadLR = false;
		public boolean isHeadUD = false;
		public boolean isEyebrowUp = false;
		public boolean isEyeBlink = false;

		public FaceUFaceInfo()
		{
			// Entries start null; init fills every slot with a PointF so the listener can write
			// coordinates in place, and getVertexMatrix reads indices up to 89.
			mFacePoints = new PointF[95];
		}
	}

	/**
	 * onGetFaceUInstructions is called once from init with the config's instructions,
	 * onGetFaceInfo on the GL thread for each newly latched frame, and onFaceUStateChanged from
	 * the producer thread.
	 */
	public interface FaceUBaseSurfaceListener
	{
		public String onGetFaceUInstructions(String url);
		public int onGetFaceInfo(FaceUFaceInfo[] faceUFaceInfos);
		public void onFaceUStateChanged(FaceUBaseSurface faceUBaseSurface, int state, int errorCode);
	}

	/**
	 * One per texture: size starts from the config and then follows the decoded bitmap size;
	 * mTexExpressionType 1 marks an open-mouth texture.
	 */
	private class SurfaceInfo
	{
		int mSurfaceWidth;
		int mSurfaceHeight;
		int mTexExpressionType;
		Surface mSurface;
		SurfaceTexture mSurfaceTexture;
	}

	/**
	 * One per configured face; mTextures[j] is the GL texture behind mSurfacesInfo[j], both
	 * mTextureNum long.
	 */
	private class FaceGLResource
	{
		int mTextureNum;
		SurfaceInfo[] mSurfacesInfo;
		int[] mTextures;
	}

	private MTFaceUInfoManager mFaceUInfoManager;
	FaceUBaseSurfaceListener mListener;
	private BaseThreadEx mProducerThread;
	private BaseTimer mProducerBaseTimer;
	private FaceUFaceInfo[] mFaceUFaceInfos;
	private FaceUFaceParameter mFaceUFaceParameter;
	private FaceGLResource[] mFacesGLResource;
	/**
	 * Total frames to play: the largest texture frame count times repeatTimes, e.g. counts 20 and
	 * 30 with repeatTimes 2 give 60; a value of 0 never triggers EOF.
	 */
	private int mFrames;
	/**
	 * Index of the current animation frame passed to getPropertyImageUrlList.
	 */
	private int mFrameCounter;
	/**
	 * Length of the longest image list among open-mouth textures; one pass of the mouth animation.
	 */
	private int mOpenMouthFrames;
	private boolean mDetectOpenMouth;
	private int mOpenMouthState;
	private int mOpenMouthFrameCounter;
	private boolean mPauseWhenNotDetected;
	private boolean mGLResourceInited;
	/**
	 * Hand-off flag: the producer sets it after drawing a frame, onDrawSurface clears it after
	 * calling updateTexImage.
	 */
	private boolean mSurfaceTexturesUpdated;
	/**
	 * Whether a frame has been latched since GL resources were created; selects onDrawSurface's
	 * return of 1 or 2.
	 */
	private boolean mHasTexture;
	/**
	 * Set by onDrawSurface when face 0 is detected; with mPauseWhenNotDetected it gates frame
	 * advance on the producer thread.
	 */
	private boolean mDetected;
	/**
	 * Keeps the EOF callback to one report per init.
	 */
	private boolean mHasReportedEof;
	private Object mOpenMouthLock;
	private final Object mGLResourceLock;
	private Paint mPaint;
	private boolean mIsBralefenCamera = false;
	private boolean mIsAsGift = false;

	public FaceUBaseSurface()
	{
		super();
		mOpenMouthLock = new Object();
		mGLResourceLock = new Object();
		mFaceUFaceInfos = new FaceUFaceInfo[MAX_FACE_NUMBER];
		mFaceUFaceParameter = new FaceUFaceParameter();
		mPaint = new Paint();

		mIsBralefenCamera = false;
	}

	@Override
	public BaseGLUtils.TextureType getTextureType()
	{
		return BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES;
	}

	/**
	 * Returns FACEU_ERROR_CODE_OK or a negative code. After super.init succeeds, any failure goes
	 * through unInit so partly built state is torn down before returning.
	 */
	public int init(String url, int repeatTimes, FaceUBaseSurfaceListener listener,
			boolean pauseWhenNotDetected, boolean startTimer, boolean isAsGift)
	{
		if (url == null || repeatTimes < 0 || listener == null)
		{
			LogDebug.e(TAG, "init() error! faceUUrl = "+url
					+", repeatTimes = "+repeatTimes+", listener = "+listener);
			return -1;
		}

		int ret;
		if (!MTFileUtils.isPathExists(url))
		{
			LogDebug.e(TAG, "init() error! (!MTFileUtils.isPathExists())");
			return FACEU_ERROR_CODE_FILE_NOT_EXIST;
		}
		// A failure here returns -1 directly, before any config or thread exists.
		if (super.init() < 0)
			return -1;
		mFrames = 0;
		mFrameCounter = 0;
		mOpenMouthFrames = 0;
		mDetectOpenMouth = false;
		mOpenMouthState = OPEN_MOUTH_STATE_CLOSE;
		mOpenMouthFrameCounter = 0;
		mGLResourceInited = false;
		mSurfaceTexturesUpdated = false;
		mHasTexture = false;
		mDetected = false;
		// SRC mode makes drawBitmap replace pixels including alpha, so transparent areas of a new
		// frame do not keep the previous frame's content.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		mIsAsGift = isAsGift;

		mFaceUInfoManager = new MTFaceUInfoManager();
		ret = mFaceUInfoManager.initWithLocalConfig(url);
		if (ret != 0)
		{
			LogDebug.e(TAG, "init() error! mFaceUInfoManager.initWithLocalConfig() = "+ret);
			// The loader's -23 is reported as a missing file; any other nonzero result as a bad
			// config.
			if (ret != -23)
				ret = FACEU_ERROR_CODE_BAD_CONFIG;
			else
				ret = FACEU_ERROR_CODE_FILE_NOT_EXIST;
		}
		else
		{
			listener.onGetFaceUInstructions(mFaceUInfoManager.getInstructions());

			int faceNum = mFaceUInfoManager.getFaceCount();
			if (faceNum > 0)
			{
				mFacesGLResource = new FaceGLResource[faceNum];
				for (int i = 0; i < faceNum; i++)
				{
					FaceGLResource faceGLResource = new FaceGLResource();
					// Config face indices are 1-based (i+1), texture indices 0-based.
					int textureNum = mFaceUInfoManager.getTextureNum(i+1);
					if (textureNum <= 0)
					{
						LogDebug.e(TAG, "init() error! mFaceUInfoManager.getTextureNum("+(i+1)+")"
								+" = "+textureNum);
						ret = FACEU_ERROR_CODE_BAD_CONFIG;
						// Leaves ret negative so the setup below is skipped and unInit runs.
						break;
					}
					faceGLResource.mTextureNum = textureNum;
					faceGLResource.mSurfacesInfo = new SurfaceInfo[textureNum];
					for (int j = 0; j < textureNum; j++)
					{
						SurfaceInfo surfaceInfo = new SurfaceInfo();
						surfaceInfo.mSurfaceWidth = mFaceUInfoManager.getTextureW(i+1, j);
						surfaceInfo.mSurfaceHeight = mFaceUInfoManager.getTextureH(i+1, j);
						surfaceInfo.mTexExpressionType = mFaceUInfoManager.getTexExpressionType(i+1, j);
						// Open-mouth textures are only treated specially outside gift mode; as a
						// gift they advance with the normal frames.
						if (surfaceInfo.mTexExpressionType == 1 && !mIsAsGift)
						{
							mDetectOpenMouth = true;
							// E.g. two mouth textures with 8 and 12 images give mOpenMouthFrames
							// 12.
							mOpenMouthFrames = Math.max(mFaceUInfoManager.getPropertyImageUrlListSize(i+1, j), mOpenMouthFrames);
						}
						faceGLResource.mSurfacesInfo[j] = surfaceInfo;
						mFrames = Math.max(mFaceUInfoManager.getTextureFrameCount(i+1, j), mFrames);
					}
					mFacesGLResource[i] = faceGLResource;
				}

				if (ret >= 0)
				{
					mFrames = mFrames*repeatTimes;
					for (int i = 0; i < mFaceUFaceInfos.length; i++)
					{
						FaceUFaceInfo faceUFaceInfo = new FaceUFaceInfo();
						// Points are allocated once; the listener overwrites their coordinates
						// each frame.
						for (int j = 0; j < faceUFaceInfo.mFacePoints.length; j++)
							faceUFaceInfo.mFacePoints[j] = new PointF();
						mFaceUFaceInfos[i] = faceUFaceInfo;
					}

					mProducerThread = new BaseThreadEx();
					mProducerThread.start();

					// Without a current EGL context, GL resources are created later through
					// onInitGLResource.
					if (EglCoreProxy.haveEGLContext())
						initGLResource();

					mPauseWhenNotDetected = pauseWhenNotDetected;
					mListener = listener;
					mHasReportedEof = false;

					// The period is 1000/framerate ms in integer division; the default 15 gives 66
					// ms.
					if (startTimer)
					{
						int framerate = mFaceUInfoManager.getFramerate();
						if (framerate == 0)
							framerate = 15;
						mProducerBaseTimer = new BaseTimer();
						mProducerBaseTimer.schedule(new BaseTimerTask()
						{
							@Override
							public void run()
							{
								drawSurfaceTextures();
							}
						}, 0, 1000/framerate);
					}
					return FACEU_ERROR_CODE_OK;
				}
			}
		}
		unInit();

		return ret;
	}

	/**
	 * Must run on the base class's work thread; from any other thread it only logs and returns.
	 */
	@Override
	public void release()
	{
		if (getWorkThread() != Thread.currentThread())
		{
			LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
			return;
		}

		unInit();
		super.release();
	}

	@Override
	public int getTextureID() {
		return 0;
	}

	/**
	 * Queues one frame of work on the producer thread, and does nothing if init has not created
	 * that thread. The work checks EOF, picks each texture's image URL, draws it into its Surface,
	 * marks the textures updated and advances the counters.
	 */
	public void drawSurfaceTextures()
	{
		if (mProducerThread != null)
		{
			mProducerThread.SyncQueueEvent(0, new Runnable()
			{
				@Override
				public void run()
				{
					// Once the budget is spent, EOF is reported once and no more frames are drawn.
					if (mFrames > 0 && mFrameCounter >= mFrames)
					{
						if (mListener != null && !mHasReportedEof)
						{
							mListener.onFaceUStateChanged(FaceUBaseSurface.this, FACEU_STATE_EOF, FACEU_ERROR_CODE_OK);
							mHasReportedEof = true;
						}
						return;
					}

					boolean hasOpenMouthTexture;
					// Snapshots the mouth state so one frame uses a single decision for every
					// mouth texture.
					synchronized (mOpenMouthLock)
					{
						hasOpenMouthTexture = (mOpenMouthState > OPEN_MOUTH_STATE_CLOSE && mOpenMouthState < OPEN_MOUTH_STATE_EOF);
					}
					// Held during decode and draw so onDrawSurface cannot call updateTexImage on
					// these surfaces meanwhile.
					synchronized (mGLResourceLock)
					{
						for (int i = 0; i < mFacesGLResource.length; i++)
						{
							FaceGLResource faceGLResource = mFacesGLResource[i];
							// Image list for the current frame, indexed by texture number j.
							List<String> faceUUrlList = mFaceUInfoManager.getPropertyImageUrlList(i+1, mFrameCounter);
							for (int j = 0; j < faceGLResource.mSurfacesInfo.length; j++)
							{
								String url;
								// Mouth textures take images from their own counter, and are
								// skipped when the mouth is not open, keeping their previous
								// content.
								if (faceGLResource.mSurfacesInfo[j].mTexExpressionType == 1 && !mIsAsGift)
								{
									if (hasOpenMouthTexture)
									{
										List<String> openMouthUrlList = mFaceUInfoManager.getPropertyImageUrlList(i+1, mOpenMouthFrameCounter);
										url = openMouthUrlList.get(j);
									}
									else
										continue;
								}
								else
									url = faceUUrlList.get(j);

								// The error is reported but the loop continues with the other
								// textures, so it can be reported again on every frame.
								if (url == null)
								{
									LogDebug.e(TAG, "drawSurfaceTextures() error! "
											+ "(faceUUrlList.get("+j+") == null)");
									if (mListener != null)
										mListener.onFaceUStateChanged(FaceUBaseSurface.this, FACEU_STATE_ERROR, FACEU_ERROR_CODE_BAD_CONFIG);
								}
								else
								{
									Bitmap bitmap = BitmapFactory.decodeFile(url);
									if (bitmap == null)
									{
										LogDebug.e(TAG, "drawSurfaceTextures() error! "
												+ "(BitmapFactory.decodeFile("+url+") == null)");
										if (mListener != null)
											mListener.onFaceUStateChanged(FaceUBaseSurface.this, FACEU_STATE_ERROR, FACEU_ERROR_CODE_DEOCDE_ERROR);
									}
									else
									{
										SurfaceInfo surfaceInfo = faceGLResource.mSurfacesInfo[j];
										// mSurface is null until GL resources exist; the decoded
										// frame is then dropped, though the counters still
										// advance.
										if (surfaceInfo.mSurface != null)
										{
											Canvas canvas = surfaceInfo.mSurface.lockCanvas(null);
											int bmpWidth = bitmap.getWidth();
											int bmpHeight = bitmap.getHeight();
											// 当bmpWidth == 1 && bmpHeight == 1，表示透明图
											if ((bmpWidth != 1) && (bmpHeight != 1)
													&& (bmpWidth != surfaceInfo.mSurfaceWidth || bmpHeight != surfaceInfo.mSurfaceHeight))
											{
												surfaceInfo.mSurfaceTexture.setDefaultBufferSize(bmpWidth, bmpHeight);
												surfaceInfo.mSurfaceWidth = bmpWidth;
												surfaceInfo.mSurfaceHeight = bmpHeight;
											}
											// A bitmap whose size still differs (one with a
											// dimension of 1) leaves the surface cleared to fully
											// transparent. Otherwise, e.g. a 200x300 image into a
											// 256x256 surface first resizes the buffer to 200x300
											// and is then drawn.
											if (bmpWidth == surfaceInfo.mSurfaceWidth && bmpHeight == surfaceInfo.mSurfaceHeight)
											{
												canvas.drawBitmap(bitmap, 0.0f, 0.0f, mPaint);
											}
											else
											{
												canvas.drawColor(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC);
											}
											surfaceInfo.mSurface.unlockCanvasAndPost(canvas);
										}

										// The bitmap is not kept past this frame; the next tick
										// decodes again.
										bitmap.recycle();
									}
								}
							}
						}
						// Set even when some textures failed, so onDrawSurface still latches
						// whatever was drawn.
						mSurfaceTexturesUpdated = true;
					}

					// With pause-when-not-detected and no face, the counters stay put and the same
					// frame is redrawn each tick.
					if (!mPauseWhenNotDetected || mDetected)
					{
						if (hasOpenMouthTexture)
						{
							// With mOpenMouthFrames 10, mouth frames 0 to 9 are drawn, then the
							// state becomes EOF and the counter returns to 0.
							mOpenMouthFrameCounter++;
							synchronized (mOpenMouthLock)
							{
								if (mOpenMouthFrameCounter >= mOpenMouthFrames)
								{
									mOpenMouthState = OPEN_MOUTH_STATE_EOF;
									mOpenMouthFrameCounter = 0;
								}
								else
									mOpenMouthState = OPEN_MOUTH_STATE_HAS_TEXTURE;
							}
						}
						mFrameCounter++;
					}
				}
			});
		}
	}

	@Override
	protected void onInitGLResource()
	{
		initGLResource();
	}

	@Override
	protected void onReleaseGLResource()
	{
		releaseGLResource();
	}

	@Override
	protected BaseRender newDefaultBaseRender()
	{
		return new FaceUBaseRender();
	}

	/**
	 * Returns 0 when a new frame was latched, 1 when nothing new arrived but textures exist, 2
	 * when nothing has been latched yet.
	 */
	@Override
	protected int onDrawSurface()
	{
		if (mSurfaceTexturesUpdated)
		{
			synchronized (mGLResourceLock)
			{
				for (FaceGLResource faceGLResource : mFacesGLResource)
				{
					// Latches the most recently posted canvas into each external texture; this has
					// to run on the GL thread.
					for (SurfaceInfo surfaceInfo : faceGLResource.mSurfacesInfo)
						surfaceInfo.mSurfaceTexture.updateTexImage();
				}
				mSurfaceTexturesUpdated = false;
			}
			mHasTexture = true;
			// Cleared first so detections from an earlier frame do not survive when the listener
			// fills fewer faces or fails.
			for (FaceUFaceInfo faceUFaceInfo : mFaceUFaceInfos)
				faceUFaceInfo.mDetected = false;
			// Needs a non-negative listener result and face 0 detected.
			mDetected = ((mListener != null && mListener.onGetFaceInfo(mFaceUFaceInfos) >= FACEU_ERROR_CODE_OK)
					&& mFaceUFaceInfos[0].mDetected);
			// Walks detected faces in order until the first undetected one; the first open-mouth
			// face moves only CLOSE to OPEN, so a running mouth animation is not restarted.
			for (FaceUFaceInfo faceUFaceInfo : mFaceUFaceInfos)
			{
				if (faceUFaceInfo.mDetected)
				{
					if (mDetectOpenMouth && faceUFaceInfo.mOpenMouth)
					{
						synchronized (mOpenMouthLock)
						{
							if (mOpenMouthState == OPEN_MOUTH_STATE_CLOSE)
								mOpenMouthState = OPEN_MOUTH_STATE_OPEN;
						}
						break;
					}
				}
				else
					break;
			}

			return 0;
		}

		// mSurfaceTexturesUpdated == false
		return (mHasTexture ? 1 : 2);
	}

	/**
	 * Returns the internal array itself; null before init and after unInit.
	 */
	public FaceGLResource[] getFacesGLResource() { return mFacesGLResource; }

	/**
	 * Order matters: the timer stops first so no new frames are queued, GL resources are released
	 * while the producer thread still exists to run their release, then the thread, arrays and
	 * config go. Each step checks for null or a flag, so a second call does nothing more.
	 */
	private void unInit()
	{
		if (mProducerBaseTimer != null)
		{
			mProducerBaseTimer.release();
			mProducerBaseTimer = null;
		}
		releaseGLResource();
		if (mProducerThread != null)
		{
			mProducerThread.release();
			mProducerThread = null;
		}
		if (mFacesGLResource != null)
		{
			for (int i = 0; i < mFacesGLResource.length; i++)
			{
				if (mFacesGLResource[i] != null)
				{
					for (int j = 0; j < mFacesGLResource[i].mSurfacesInfo.length; j++)
						mFacesGLResource[i].mSurfacesInfo[j] = null;
					mFacesGLResource[i].mSurfacesInfo = null;
					mFacesGLResource[i] = null;
				}
			}
			mFacesGLResource = null;
		}
		if (mFaceUInfoManager != null)
		{
			mFaceUInfoManager.release();
			mFaceUInfoManager = null;
		}
	}

	/**
	 * Texture names are generated on the calling thread, which needs a GL context; SurfaceTextures
	 * and Surfaces are created on the producer thread. Needs mFacesGLResource and mProducerThread
	 * already set by init.
	 */
	private void initGLResource()
	{
		if (!mGLResourceInited)
		{
			for (FaceGLResource faceGLResource : mFacesGLResource)
				faceGLResource.mTextures = BaseGLUtils.genTextures(faceGLResource.mTextureNum, getTextureType());
			mProducerThread.SyncQueueEvent(0, new Runnable()
			{
				@Override
				public void run()
				{
					for (FaceGLResource faceGLResource : mFacesGLResource)
					{
						for (int i = 0; i < faceGLResource.mTextureNum; i++)
						{
							SurfaceTexture surfaceTexture = new SurfaceTexture(faceGLResource.mTextures[i]);
							SurfaceInfo surfaceInfo = faceGLResource.mSurfacesInfo[i];
							// Starts at the configured size; drawSurfaceTextures later resizes it
							// to each bitmap.
							surfaceTexture.setDefaultBufferSize(surfaceInfo.mSurfaceWidth, surfaceInfo.mSurfaceHeight);
							surfaceInfo.mSurfaceTexture = surfaceTexture;
							surfaceInfo.mSurface = new Surface(surfaceTexture);
						}
					}
				}
			});

			mGLResourceInited = true;
		}
	}

	/**
	 * Surfaces and SurfaceTextures are released on the producer thread before the texture names
	 * are deleted on the calling thread.
	 */
	private void releaseGLResource()
	{
		if (mGLResourceInited)
		{
			mProducerThread.SyncQueueEvent(0, new Runnable()
			{
				@Override
				public void run()
				{
					for (FaceGLResource faceGLResource : mFacesGLResource)
					{
						for (SurfaceInfo surfaceInfo : faceGLResource.mSurfacesInfo)
						{
							surfaceInfo.mSurface.release();
							surfaceInfo.mSurface = null;
							surfaceInfo.mSurfaceTexture.release();
							surfaceInfo.mSurfaceTexture = null;
						}
					}
				}
			});

			// Cleared so onDrawSurface does not call updateTexImage on released SurfaceTextures;
			// mHasTexture below makes it return 2 until a new frame is latched.
			mSurfaceTexturesUpdated = false;
			for (FaceGLResource faceGLResource : mFacesGLResource)
			{
				BaseGLUtils.deleteTextures(faceGLResource.mTextures);
				faceGLResource.mTextures = null;
			}
			mHasTexture = false;

			mGLResourceInited = false;
		}
	}

	/**
	 * Null once unInit has released the config manager.
	 */
	public String getInstructions()
	{
		if (mFaceUInfoManager != null)
			return mFaceUInfoManager.getInstructions();

		return null;
	}

	public void setInstructions(String instructions)
	{
		if (mFaceUInfoManager != null)
			mFaceUInfoManager.setInstructions(instructions);
	}

	public boolean getIsBralefenCamera()
	{
		return mIsBralefenCamera;
	}

	public void setIsBralefenCamera(boolean flag)
	{
		mIsBralefenCamera = flag;
	}

	public boolean getIsAsGift()
	{
		return mIsAsGift;
	}

	/**
	 * Computes, for one texture of one face, the model-view-projection matrix from landmarks and
	 * config. mRect and mProjectionMatrix are reused on every call.
	 */
	private class FaceUFaceParameter
	{
		private Sprite2d mRect;
		private float[] mProjectionMatrix;

		FaceUFaceParameter()
		{
			mRect = new Sprite2d(null);
			mProjectionMatrix = new float[16];
		}

		/**
		 * Replaces three points in place with midpoints: 39 with mid(39,45), 57 with mid(51,57),
		 * 69 with mid(66,71); e.g. 39 at (100,200) and 45 at (140,204) give (120,202). It is
		 * applied to a copy.
		 */
		private void updateQHFacePoints(PointF[] points)
		{
			points[39].x = (points[39].x + points[45].x)/2f;
			points[39].y = (points[39].y + points[45].y)/2f;

			points[57].x = (points[51].x + points[57].x)/2f;
			points[57].y = (points[51].y + points[57].y)/2f;

			points[69].x = (points[66].x + points[71].x)/2f;
			points[69].y = (points[66].y + points[71].y)/2f;
		}

		/**
		 * Reflects x across width w, so x 100 in a 480-wide frame becomes 380; h is not used.
		 */
		private void Mirror(PointF[] facePoints, int w, int h)
		{
			for (int i = 0; i < facePoints.length; i++)
			{
				facePoints[i].x = w - facePoints[i].x;
			}
		}

		/**
		 * Deep copy so the in-place edits below leave the listener's points untouched; returns
		 * null for a null or empty array.
		 */
		private PointF[] dupFacePoints(PointF[] facePoints)
		{
			if (facePoints != null && facePoints.length > 0)
			{
				PointF[] res = new PointF[facePoints.length];
				for (int i = 0; i < facePoints.length; i++)
				{
					res[i] = new PointF();
					res[i].x = facePoints[i].x;
					res[i].y = facePoints[i].y;
				}
				return res;
			}
			return null;
		}

		/**
		 * Degrees of the line p1 to p2 with y growing downward, positive when p2 is higher: p1
		 * (0,10), p2 (10,0) gives atan(10/10) = 45. When p2 is higher and left of p1, 90 is added.
		 * Equal y values return 0 whatever the x order; w is unused.
		 */
		private double getFaceAngle(PointF p1, PointF p2, int w)
		{
			float x1 = p1.x;
			float y1 = p1.y;
			float x2 = p2.x;
			float y2 = p2.y;

			if (y1 > y2)
			{
				if (x1 < x2)
				{
					double r = Math.atan((y1 - y2) / (x2 - x1));
					r = r * 180 / Math.PI;
					return r;
				} else
				{
					double r = Math.atan((x1 - x2) / (y1 - y2));
					r = r * 180 / Math.PI + 90;
					return r;
				}
			} else if (y1 < y2)
			{
				if (x1 < x2)
				{
					double r = Math.atan((y2 - y1) / (x2 - x1));
					r = -r * 180 / Math.PI;
					return r;
				} else
				{
					double r = Math.atan((x1 - x2) / (y2 - y1));
					r = -r * 180 / Math.PI - 90;
					return r;
				}
			}
			return 0;
		}

		private PointF onTransformPonits(float leftPointX, float leftPointY,
										 float srcWidth, float srcHeight,
										 float offsetX, float offsetY,
										 float persistentAngle, float scale,
										 float showScale, boolean mIsBraleFen) {
			// The centre lies half the source size plus the anchor offset away from the point,
			// scaled by scale and showScale. It is to the left, or to the right for mIsBraleFen,
			// and the point is then rotated about it by persistentAngle.
			PointF point = new PointF(leftPointX, leftPointY);
			float center_x = 0;
			if (mIsBraleFen)
				center_x = leftPointX + (srcWidth / 2f + offsetX) * scale * showScale;
			else
				center_x = leftPointX - (srcWidth / 2f + offsetX) * scale * showScale;
			float center_y = leftPointY - (srcHeight / 2f + offsetY) * scale * showScale;
			PointF center = new PointF(center_x, center_y);
			// The rotated point becomes the quad's position in getVertexMatrix.
			PointF result = MTMathUtils.getRotatePoint(point, center, persistentAngle);

			return result;
		}

		/**
		 * Writes projection times model-view into vertexMatrix for texture pointIdx of 1-based
		 * face faceNumber.
		 */
		void getVertexMatrix(BaseRender.DisplayMode displayMode, int surfaceWidth, int surfaceHeight,
				boolean isMirror, int faceNumber, int pointIdx, float[] vertexMatrix)
		{

			// Landmarks come from the unclamped face index, so a third face with two configured
			// faces uses its own points but face 2's config.
			FaceUFaceInfo faceUFaceInfo = mFaceUFaceInfos[faceNumber-1];
			// Faces beyond the configured ones use the last configured face's settings.
			faceNumber = Math.min(faceNumber, mFacesGLResource.length);
			float scale_bmp_x = 1.0f;
			float scale_bmp_y = 1.0f;
			float centerX = 0.5f;
			float centerY = 0.5f;

			int faceDetectWidth;
			int faceDetectHeight;

			// FIT example: detector 480x640, surface 1080x1920: 480*1920 > 640*1080, so the frame
			// shows 1080x1440 inside the surface. CLIP on the same input gives 1440x1920,
			// overflowing the width. Other modes stretch to the surface.
			switch (displayMode)
			{
				case FIT:
					if (faceUFaceInfo.mFaceDetWidth * surfaceHeight > faceUFaceInfo.mFaceDetHeight * surfaceWidth) {
						faceDetectWidth = surfaceWidth;//preview width
						faceDetectHeight = faceUFaceInfo.mFaceDetHeight * surfaceWidth / faceUFaceInfo.mFaceDetWidth;//preview height
					} else {
						faceDetectWidth = faceUFaceInfo.mFaceDetWidth * surfaceHeight / faceUFaceInfo.mFaceDetHeight;
						faceDetectHeight = surfaceHeight;
					}
					break;

				case CLIP:
					if (faceUFaceInfo.mFaceDetWidth * surfaceHeight > faceUFaceInfo.mFaceDetHeight * surfaceWidth) {
						faceDetectWidth = faceUFaceInfo.mFaceDetWidth * surfaceHeight / faceUFaceInfo.mFaceDetHeight;
						faceDetectHeight = surfaceHeight;//preview height
					} else {
						faceDetectWidth = surfaceWidth;
						faceDetectHeight = faceUFaceInfo.mFaceDetHeight * surfaceWidth / faceUFaceInfo.mFaceDetWidth;
					}
					break;

				default:
					faceDetectWidth = surfaceWidth;//preview width
					faceDetectHeight = surfaceHeight;//preview height
			}
			// Detector-to-display factor, e.g. 1080/480 = 2.25.
			scale_bmp_x = ((float) faceDetectWidth ) / faceUFaceInfo.mFaceDetWidth;
			scale_bmp_y = ((float) faceDetectHeight) / faceUFaceInfo.mFaceDetHeight;
			boolean isLand = faceDetectWidth > faceDetectHeight ? true : false;

			PointF[] facePoints = (faceUFaceInfo.mFacePoints != null) ? dupFacePoints(faceUFaceInfo.mFacePoints) : null;
			// anchor is the landmark for mid type 3, 89 instead of 78 on the Bralefen camera; the
			// angle pair starts as the adjusted points 39 and 57.
			int anchor = 78;
			int angle_left = 39;
			int angle_right = 57;
			if (mIsBralefenCamera){
				anchor=89;
			}

			updateQHFacePoints(facePoints);

			// Front camera: a mirrored view reflects the points; an unmirrored one swaps the pair
			// so the angle is measured the other way.
			if (faceUFaceInfo.mFrontCamera) {
				if (isMirror) {
					Mirror(facePoints, faceUFaceInfo.mFaceDetWidth, faceUFaceInfo.mFaceDetHeight);
				} else {
					angle_left = 57;
					angle_right = 39;
				}
			}

			float angle = (float) getFaceAngle(facePoints[angle_left], facePoints[angle_right], faceUFaceInfo.mFaceDetWidth);
			// Distance between the angle points in detector pixels, the base for distance-relative
			// scaling.
			float facePointLenth = (float) (Math.sqrt((facePoints[angle_right].x - facePoints[angle_left].x) * (facePoints[angle_right].x - facePoints[angle_left].x)
					+ (facePoints[angle_right].y - facePoints[angle_left].y) * (facePoints[angle_right].y - facePoints[angle_left].y)));

			// A nonzero radius type replaces the measured angle with the configured one.
			if (mFaceUInfoManager.getTextureRadiusType(faceNumber, pointIdx) != 0) {
				angle = mFaceUInfoManager.getTextureRadius(faceNumber, pointIdx);
			}


			int anchorideType = mFaceUInfoManager.getTextureMidType(faceNumber, pointIdx);
			int sizeType = mFaceUInfoManager.getTextureScaleType(faceNumber, pointIdx);
			float scaleRatio = mFaceUInfoManager.getTextureScaleRatio(faceNumber, pointIdx);
			float scale;
			// Size type 0 scales by distance over ratio, e.g. 120/200 = 0.6; otherwise the ratio
			// is the scale. On the Bralefen camera only type 1 is fixed and every other type is
			// distance-based.
			if (sizeType == 0) {
				scale = facePointLenth / scaleRatio;
			} else {
				scale = scaleRatio;
			}
			if (mIsBralefenCamera) {
				if (1 == sizeType) {
					scale = mFaceUInfoManager.getTextureScaleRatio(faceNumber, pointIdx);
				} else {
					scale = facePointLenth / mFaceUInfoManager.getTextureScaleRatio(faceNumber, pointIdx);
				}
			}
			float offsetX = mFaceUInfoManager.getTextureX(faceNumber, pointIdx);
			float offsetY = mFaceUInfoManager.getTextureY(faceNumber, pointIdx);
			float srcWidth = mFaceUInfoManager.getTextureW(faceNumber, pointIdx);
			float srcHeight = mFaceUInfoManager.getTextureH(faceNumber, pointIdx);

			float show_scale = 0;
			// Factor from texture pixels to display, e.g. portrait width 1080 over srcWidth 540
			// gives 2.
			if (isLand) {
				show_scale = faceDetectHeight / srcWidth;
			} else {
				show_scale = faceDetectWidth / srcWidth;
			}
			// whether the center is moved by the anchor offset and rotated by the face angle
			boolean is2DPoint = true;
			// orthographic projection; otherwise perspective with the face angles
			boolean isOrtho = !mIsBralefenCamera;
			// Mid types: 0 midpoint of the angle pair, 1 point 69, 2 screen placement from config,
			// 3 the anchor landmark; others keep centre (0.5, 0.5). Y is flipped because detector
			// y grows downward and GL y upward.
			switch (anchorideType) {
				case 0:
					centerX = (facePoints[angle_right].x + facePoints[angle_left].x) / 2.0f * scale_bmp_x;
					centerY = faceDetectHeight - (facePoints[angle_right].y + facePoints[angle_left].y) / 2.0f * scale_bmp_y;
					break;
				case 1:
					centerX = facePoints[69].x * scale_bmp_x;
					centerY = faceDetectHeight - facePoints[69].y * scale_bmp_y;
					break;
				// Ignores face position: it uses fractional config positions when present, else
				// positions derived from the mid values. It always projects orthographically with
				// show_scale as the bitmap scale.
				case 2:
					is2DPoint = false;
					if(isLand){
						float landMidNewX = mFaceUInfoManager.getTextureLandNewMidX(faceNumber, pointIdx);
						// Float.MIN_VALUE is the smallest positive float, so this accepts positive
						// values only.
						if(landMidNewX > Float.MIN_VALUE){
							centerX = landMidNewX * faceDetectWidth;
							centerY = faceDetectHeight * mFaceUInfoManager.getTextureLandNewMidY(faceNumber, pointIdx);
							scale = mFaceUInfoManager.getTextureLandScaleRatio(faceNumber, pointIdx);
							offsetX = mFaceUInfoManager.getTextureLandAnchorOffsetX(faceNumber, pointIdx);
							offsetY = mFaceUInfoManager.getTextureLandAnchorOffsetY(faceNumber, pointIdx);
							is2DPoint = true;
						}else{
							float midX = ((srcWidth - mFaceUInfoManager.getTextureMidX(faceNumber, pointIdx)) * scale * show_scale) / 2;
							float midY = ((srcHeight - mFaceUInfoManager.getTextureMidY(faceNumber, pointIdx)) * scale * show_scale) / 2;
							centerX = midX * faceDetectWidth / faceDetectHeight;
							centerY = faceDetectHeight * midY / faceDetectWidth;
						}
					}else{
						float midNewX = mFaceUInfoManager.getTextureNewMidX(faceNumber, pointIdx);
						if(midNewX > Float.MIN_VALUE){
							centerX = midNewX * faceDetectWidth;
							centerY = faceDetectHeight * mFaceUInfoManager.getTextureNewMidY(faceNumber, pointIdx);
							is2DPoint = true;
						}else{
							if (mIsBralefenCamera) {
								if (mIsAsGift) {
									centerX = srcWidth * scale * show_scale / 2;
									centerY = srcHeight * scale * show_scale / 2;
								} else {
									float midX = mFaceUInfoManager.getTextureMidX(faceNumber, pointIdx);
									float midY = mFaceUInfoManager.getTextureMidY(faceNumber, pointIdx);
									show_scale = faceDetectWidth / 720f;
									centerX = midX * srcWidth * scale * show_scale;
									centerY = midY * srcHeight * scale * show_scale;
								}
							} else {
								centerX = ((srcWidth - mFaceUInfoManager.getTextureMidX(faceNumber, pointIdx)) * scale * show_scale) / 2;
								centerY = ((srcHeight - mFaceUInfoManager.getTextureMidY(faceNumber, pointIdx)) * scale * show_scale) / 2;
							}
						}
					}
					if(isMirror){
						centerX = faceDetectWidth - centerX;
					}
					scale_bmp_x = show_scale;
					scale_bmp_y = scale_bmp_x;
					isOrtho = true;
					break;
				case 3:
					centerX = facePoints[anchor].x * scale_bmp_x;
					centerY = faceDetectHeight - facePoints[anchor].y * scale_bmp_y;
					break;
				default:
					break;
			}
			// Moves the centre by half the texture size plus the anchor offset and rotates it
			// about that point by the angle; a null result keeps the unrotated centre.
			if (is2DPoint) {
				PointF start_point = onTransformPonits(centerX, centerY, srcWidth, srcHeight, offsetX, offsetY, angle, scale, scale_bmp_x, mIsBralefenCamera);
				start_point = start_point != null ? start_point : new PointF(centerX, centerY);
				centerX = start_point.x;
				centerY = start_point.y;

			}

			mRect.setScreenSize(surfaceWidth, surfaceHeight);
			mRect.setAnchorPosition(offsetX,offsetY);
			mRect.setScale(srcWidth * scale * scale_bmp_x, srcHeight * scale * scale_bmp_y);
			// Shifts from displayed-frame to surface coordinates by half the overflow; CLIP width
			// 1440 on a 1080 surface subtracts 180.
			mRect.setPosition(centerX - (faceDetectWidth - surfaceWidth) / 2, centerY - (faceDetectHeight - surfaceHeight) / 2);

			// Ortho rotates only in-plane, with projection in surface pixels; perspective rotates
			// by the face's three angles converted from radians, with a 60-degree field of view
			// and far plane at 1.3646 times the height.
			if (isOrtho)
			{
				mRect.setIsPerspective(false);
				mRect.setRotation(0, 0, angle);

				Matrix.orthoM(mProjectionMatrix, 0,
						0,
						surfaceWidth,
						0,
						surfaceHeight,
						-1,
						1);
			}
			else
			{
				mRect.setIsPerspective(true);
				mRect.setRotation((float)Math.toDegrees(faceUFaceInfo.mAngleX), (float)Math.toDegrees(faceUFaceInfo.mAngleY), (float)Math.toDegrees(faceUFaceInfo.mAngleZ));

				float fovy = 60;
				float aspect = (float)surfaceWidth / (float)surfaceHeight;
				float near = 10;
				float far = (float)surfaceHeight * 1.3646f;

				Matrix.perspectiveM(mProjectionMatrix, 0, fovy, aspect, near, far);
			}
			Matrix.multiplyMM(vertexMatrix, 0, mProjectionMatrix, 0, mRect.getModelViewMatrix(), 0);
		}
	}

	/**
	 * Draws every visible texture of each detected face as one quad; the unit square centred on
	 * the origin lets the sprite scale set the size in pixels.
	 */
	private class FaceUBaseRender extends SquareTexturesBaseRender
	{
		FaceUBaseRender()
		{
			mPosition.put (new float[] {
					0.5f, -0.5f,
					-0.5f, -0.5f,
					0.5f, 0.5f,
					-0.5f, 0.5f,
			});
			((Buffer) mPosition).position(0);
		}

		@Override
		protected void onDrawTargetSurface()
		{
			// Faces beyond the configured count reuse the last configured face's textures.
			boolean canDisplayMouth = false;
			int detectNum = 0;
			synchronized (mOpenMouthLock)
			{
				// Includes EOF, so the final mouth frame is still drawn before the state returns
				// to CLOSE.
				canDisplayMouth = mOpenMouthState >= OPEN_MOUTH_STATE_HAS_TEXTURE;
			}
			for (FaceUFaceInfo faceUFaceInfo : mFaceUFaceInfos)
			{
				if (faceUFaceInfo.mDetected)
					detectNum++;
				else
					break;
			}
			for (int i = 0; i < detectNum; i++)
			{
				FaceGLResource faceGLResource;
				if (i < mFacesGLResource.length)
					faceGLResource = mFacesGLResource[i];
				else
					faceGLResource = mFacesGLResource[mFacesGLResource.length-1];
				FaceUFaceInfo faceUFaceInfo = mFaceUFaceInfos[i];
				for (int j = 0; j < faceGLResource.mTextures.length; j++)
				{
					int midType = mFaceUInfoManager.getTextureMidType(Math.min(i+1, mFacesGLResource.length), j);
					if ((mPauseWhenNotDetected || midType != 2) && !faceUFaceInfo.mDetected && !mIsAsGift)
						continue;

					SurfaceInfo surfaceInfo = faceGLResource.mSurfacesInfo[j];
					if (surfaceInfo.mTexExpressionType == 1 && !canDisplayMouth && !mIsAsGift)
						continue;

					mFaceUFaceParameter.getVertexMatrix(
							mDisplayMode,
							mViewportWidth,
							mViewportHeight,
							getMirrored(),
							i+1,
							j,
							mVertexMatrix);
					// Negating indices 1, 5, 9 and 13 flips the row that produces clip-space y in
					// this column-major matrix.
					if (isVerticalFlip())
					{
						mVertexMatrix[1] = -mVertexMatrix[1];
						mVertexMatrix[5] = -mVertexMatrix[5];
						mVertexMatrix[9] = -mVertexMatrix[9];
						mVertexMatrix[13] = -mVertexMatrix[13];
					}
					mBaseFilterGroup.getMainBaseFilter().setUniformMatrix4f(mVertexMatrixLocation, mVertexMatrix);
					// The SurfaceTexture's transform orients the latched buffer correctly for
					// sampling.
					surfaceInfo.mSurfaceTexture.getTransformMatrix(mTextureMatrix);
					mBaseFilterGroup.getMainBaseFilter().setUniformMatrix4f(mTextureMatrixLocation, mTextureMatrix);
					mBaseFilterGroup.getMainBaseFilter().onDraw(faceGLResource.mTextures[j], mPosition, mTextureCoordinate);
				}
			}

			// Resetting EOF to CLOSE after drawing lets the next open mouth start a new animation.
			synchronized (mOpenMouthLock)
			{
				if (mOpenMouthState == OPEN_MOUTH_STATE_EOF)
					mOpenMouthState = OPEN_MOUTH_STATE_CLOSE;
			}
		}
	}
}
