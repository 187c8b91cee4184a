/*
 * Draws one bitmap mask over a detected face into this surface's framebuffer, softened by a blur
 * pass run at reduced size, and supplies a renderer that composites three source surfaces. init
 * checks the config path, loads it into MTFaceUInfoManager, decodes the first property image and
 * sizes two small framebuffers; GL objects are made then or later in onInitGLResource. Each
 * onDrawSurface asks the listener for face data, builds a vertex matrix in FaceUFaceParameter,
 * draws the bitmap into the small framebuffers, runs the later filters between them, then scales
 * the result to full size. release only acts on the work thread.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.hw.gles.EglCoreProxy;
import com.welsatix.glesutils.Sprite2d;
import com.welsatix.image.MTFaceUInfoManager;
import com.welsatix.math.MTMathUtils;
import com.welsatix.utils.MTFileUtils;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;
import com.bribenor.BaseFilter.BaseFilterGroup;
import com.bribenor.BaseFilter.GPUImageGaussianBlurFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

public class FaceUMaskBaseSurface extends FramebufferBaseSurface {

  /* only one mask is rendered at a time */
  private static final int MAX_FACE_NUMBER = 1;
  /**
   * Divisor for the blur framebuffers, applied with integer division: a 720x1280 surface gives
   * 90x160 framebuffers, and the main filter later stretches the result back to full size.
   */
  private static final int PRE_FRAMEBUFFER_SCALE = 8;
  private static final String TAG = "BaseRender.FaceUMaskBaseSurface";
  /**
   * Filled in place by the listener on every frame; only index 0 is ever read when drawing or
   * positioning the mask.
   */
  private final FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos =
          new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];
  private final FaceUFaceParameter mFaceUFaceParameter = new FaceUFaceParameter();
  private final BaseFilterGroup mBaseFilterGroup = new BaseFilterGroup();
  /**
   * Rebuilt on each frame where face 0 is detected, then flipped vertically if the target asks for
   * it.
   */
  private final float[] mVertexMatrix = new float[16];
  /**
   * Set in the constructor to flip t, so t' = 1 - t (0 maps to 1 and 1 maps to 0), because bitmap
   * rows are uploaded top row first.
   */
  private final float[] mTextureMatrix = new float[16];
  /**
   * Two framebuffers that the filter passes alternate between, so no pass reads the texture it is
   * writing.
   */
  private final FramebufferCore[] mPreFramebuffers = new FramebufferCore[2];
  /**
   * A quad of side 1 centred on the origin; the mask's size, rotation and place come entirely from
   * the vertex matrix built by getVertexMatrix.
   */
  private final FloatBuffer mPosition0;
  /**
   * A full clip-space quad, used for the filter passes and for the composite in the inner
   * renderer.
   */
  private final FloatBuffer mPosition;
  /**
   * Texture coordinates in the same corner order as both position buffers, so that (1,-1) samples
   * (1,0) and (-1,1) samples (0,1).
   */
  private final FloatBuffer mTextureCoordinate;
  private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;
  private MTFaceUInfoManager mFaceUInfoManager;
  private Bitmap mBitmap;
  private int[] mBitmapTextures;
  /**
   * False until the decoded bitmap has been uploaded to mBitmapTextures[0]; it is reset whenever
   * the texture is deleted, so the next draw uploads again.
   */
  private boolean mHasBitmapTexture;

  public FaceUMaskBaseSurface() {
    super();

    // Each slot gets its own PointF per face point here, so the listener can write coordinates
    // into existing objects rather than replace them.
    for (int i = 0; i < mFaceUFaceInfos.length; i++) {
      FaceUBaseSurface.FaceUFaceInfo faceUInfo = new FaceUBaseSurface.FaceUFaceInfo();

      for (int j = 0; j < faceUInfo.mFacePoints.length; j++) {
        faceUInfo.mFacePoints[j] = new PointF();
      }
      mFaceUFaceInfos[i] = faceUInfo;
    }
    // onDrawSurface draws the bitmap with pre-filter 0, runs each later pre-filter over the
    // previous output, and finishes with the group's main filter.
    mBaseFilterGroup.addBaseFilter(new BaseFilter(BaseGLUtils.TextureType.TEXTURE_2D));
    mBaseFilterGroup.addBaseFilter(new GPUImageGaussianBlurFilter(10.0f, 3, null));
    mPosition0 = ByteBuffer.allocateDirect(4 * 8)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    mPosition0.put(new float[]{
            0.5f, -0.5f,
            -0.5f, -0.5f,
            0.5f, 0.5f,
            -0.5f, 0.5f});
    mPosition0.position(0);
    mPosition = ByteBuffer.allocateDirect(4 * 8)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    mPosition.put(new float[]{
            1.0f, -1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            -1.0f, 1.0f});
    mPosition.position(0);
    mTextureCoordinate = ByteBuffer.allocateDirect(4 * 8)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    mTextureCoordinate.put(new float[]{
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f});
    this.mTextureCoordinate.position(0);
    Matrix.setIdentityM(mTextureMatrix, 0);
    // These two entries make the y row of the matrix read -1 * t + 1.
    mTextureMatrix[5] = -1.0F;
    mTextureMatrix[13] = 1.0F;
    mPreFramebuffers[0] = new FramebufferCore();
    mPreFramebuffers[1] = new FramebufferCore();
  }

  /**
   * @param faceUUrl local path of the face config
   */
  public int init(String faceUUrl,
                  FaceUBaseSurface.FaceUBaseSurfaceListener listener, int surfaceWidth, int surfaceHeight) {
    // Return codes are -1 for null arguments or a failed base init, -101 for a missing path or
    // config error -23, -102 for any other config error or an unusable image, and 0 for success.
    if (faceUUrl == null || listener == null) {
      LogDebug.e(TAG, "init() error! " + "faceUUrl = " + faceUUrl + ", listener = " + listener);
      return -1;
    }
    if (!MTFileUtils.isPathExists(faceUUrl)) {
      LogDebug.e(TAG, "init() error! (!MTFileUtils.isPathExists())");
      return -101;
    }
    // The base surface is set up before any state is stored, so an early failure here leaves
    // nothing of this class to release.
    if (super.init(null, surfaceWidth, surfaceHeight) < 0) {
      return -1;
    }
    mListener = listener;

    mFaceUInfoManager = new MTFaceUInfoManager();

    int ret = mFaceUInfoManager.initWithLocalConfig(faceUUrl);
    if (ret != 0) {
      LogDebug.e(TAG, "init() error! mFaceUInfoManager.initWithLocalConfig() = " + ret);
      // Clears everything set up so far; release does nothing if called off the work thread.
      release();

      if (ret == -23) {
        return -101;
      }

      return -102;
    }
    // Only the first image URL is used, which matches the single mask slot.
    List<String> propertyImageList =
            mFaceUInfoManager.getPropertyImageUrlList(MAX_FACE_NUMBER, 0);
    if (propertyImageList != null) {
      String imageUrl = propertyImageList.get(0);
      if (imageUrl != null) {
        mBitmap = BitmapFactory.decodeFile(imageUrl);
        if (mBitmap == null) {
          LogDebug.e(TAG, "drawSurfaceTextures() error! " +
                  "(BitmapFactory.decodeFile(" + imageUrl + ") == null)");
        } else {
          // Forces the first onDrawSurface to upload the freshly decoded bitmap.
          mHasBitmapTexture = false;

          for (FramebufferCore framebufferCore : mPreFramebuffers) {
            // For example, a 1080x1920 surface gives two 135x240 framebuffers.
            framebufferCore.init(surfaceWidth / PRE_FRAMEBUFFER_SCALE,
                    surfaceHeight / PRE_FRAMEBUFFER_SCALE);
          }
          // With no current EGL context the GL objects are not made here; onInitGLResource creates
          // them once a context exists.
          if (EglCoreProxy.haveEGLContext()) {
            initGLResource();
          }

          return 0;
        }
      }
    }
    // Reached when there is no image list, the first URL is null, or decoding failed.
    release();

    return -102;
  }

  @Override
  public void release() {
    // All GL and bitmap cleanup must happen on the work thread; from any other thread this only
    // logs and returns, leaving every resource in place.
    if (getWorkThread() != Thread.currentThread()) {
      LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
      return;
    }
    // GL objects are freed first, then the CPU-side bitmap and manager, and the base surface last.
    releaseGLResource();

    for (FramebufferCore framebufferCore : mPreFramebuffers) {
      framebufferCore.release();
    }
    if (mBitmap != null) {
      mBitmap.recycle();
      mBitmap = null;
    }
    if (mFaceUInfoManager != null) {
      mFaceUInfoManager.release();
      mFaceUInfoManager = null;
    }
    mListener = null;

    super.release();
  }

  @Override
  public int setSurfaceSize(int surfaceWidth, int surfaceHeight) {
    int ret = super.setSurfaceSize(surfaceWidth, surfaceHeight);
    if (ret != 0) {
      return ret;
    }
    // The filter group is sized to the full surface, while the two blur framebuffers keep the 1/8
    // ratio used in init.
    mBaseFilterGroup.onOutputSizeChanged(surfaceWidth, surfaceHeight);

    for (FramebufferCore framebufferCore : mPreFramebuffers) {
      framebufferCore.setFramebufferSize(surfaceWidth / PRE_FRAMEBUFFER_SCALE,
              surfaceHeight / PRE_FRAMEBUFFER_SCALE);
    }

    return 0;
  }

  @Override
  protected BaseRender newDefaultBaseRender() {
    return new FaceUMaskBaseRender();
  }

  @Override
  protected void onInitGLResource() {
    // The base GL state is set up before this class's objects, and onReleaseGLResource tears them
    // down in the reverse order.
    super.onInitGLResource();
    initGLResource();
  }

  @Override
  protected void onReleaseGLResource() {
    releaseGLResource();
    super.onReleaseGLResource();
  }

  @Override
  protected int onDrawSurface() {
    // Flags are cleared first, so a listener that does not report a face leaves the mask undrawn
    // on this frame.
    for (FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo : mFaceUFaceInfos) {
      faceUFaceInfo.mDetected = false;
    }
    if (mListener != null) {
      mListener.onGetFaceInfo(mFaceUFaceInfos);
    }
    // The upload is done here rather than in init because it needs a current GL context and the
    // texture from initGLResource.
    if (!mHasBitmapTexture) {
      BaseGLUtils.texImage2D(mBitmapTextures[0], mBitmap);
      mHasBitmapTexture = true;
    }
    BaseSurface.TargetBaseSurfaceInterface targetBaseSurface = getTargetBaseSurfaceInterface();

    targetBaseSurface.beforeDrawSurface();
    // The target is cleared to transparent black, so a frame with no face yields an empty mask.
    BaseGLUtils.clear(0, 0, 0, 0);
    if (mFaceUFaceInfos[0].mDetected) {
      BaseFilter baseFilter = mBaseFilterGroup.getPreBaseFilter(0);
      FramebufferCore framebufferCore = mPreFramebuffers[0];
      int width = framebufferCore.getFramebufferWidth();
      int height = framebufferCore.getFramebufferHeight();
      int textureId;

      // The bitmap pass renders at the small framebuffer size; the vertex matrix is built for that
      // same width and height, so the mask lands in the right place.
      BaseGLUtils.viewport(0, 0, width, height);
      baseFilter.setUniformMatrix4f(baseFilter.getTextureMatrixLocation(), mTextureMatrix);
      mFaceUFaceParameter.getVertexMatrix(width, height, mVertexMatrix);
      // In the column-major 4x4 array, elements 1, 5, 9 and 13 form the row that yields clip-space
      // y, so negating them mirrors the output vertically.
      if (targetBaseSurface.isVerticalFlip()) {
        mVertexMatrix[1] = -mVertexMatrix[1];
        mVertexMatrix[5] = -mVertexMatrix[5];
        mVertexMatrix[9] = -mVertexMatrix[9];
        mVertexMatrix[13] = -mVertexMatrix[13];
      }
      baseFilter.setUniformMatrix4f(baseFilter.getVertexMatrixLocation(), mVertexMatrix);
      BaseGLUtils.bindFramebuffer(framebufferCore.getFramebufferID());
      BaseGLUtils.clear(0, 0, 0, 0);
      baseFilter.onDraw(mBitmapTextures[0], mPosition0, mTextureCoordinate);
      textureId = framebufferCore.getTextureID();

      // Pass i writes to framebuffer i % 2 and reads the previous pass's texture; with the two
      // filters added in the constructor, the blur reads framebuffer 0 and writes framebuffer 1.
      // The viewport stays at the small size for these passes.
      for (int i = 1; i < mBaseFilterGroup.getPreBaseFiltersSize(); i++) {
        baseFilter = mBaseFilterGroup.getPreBaseFilter(i);
        framebufferCore = mPreFramebuffers[i % 2];
        BaseGLUtils.bindFramebuffer(framebufferCore.getFramebufferID());
        baseFilter.onDraw(textureId, mPosition, mTextureCoordinate);
        textureId = framebufferCore.getTextureID();
      }
      // Back to full surface size; the main filter draws the last small texture into the base
      // framebuffer, which upscales it.
      BaseGLUtils.viewport(0, 0, getSurfaceWidth(), getSurfaceHeight());
      BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
      mBaseFilterGroup.getMainBaseFilter().onDraw(textureId, mPosition, mTextureCoordinate);
    }
    // Always called, detected or not, so the before/after bracket around the target is kept on
    // every frame.
    targetBaseSurface.afterDrawSurface(0);

    return 0;
  }

  private void initGLResource() {
    // The bitmap texture is made only once; a later call reuses it until releaseGLResource deletes
    // it.
    if (mBitmapTextures == null) {
      mBitmapTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
    }
    mBaseFilterGroup.init(null);

    for (FramebufferCore framebufferCore : mPreFramebuffers) {
      framebufferCore.initGLResource();
    }
  }

  private void releaseGLResource() {
    for (FramebufferCore framebufferCore : mPreFramebuffers) {
      framebufferCore.releaseGLResource();
    }
    if (mBitmapTextures != null) {
      BaseGLUtils.deleteTextures(mBitmapTextures);
      mBitmapTextures = null;
      // Reset together with the texture, so a recreated context gets the bitmap uploaded again.
      mHasBitmapTexture = false;
    }
    if (mBaseFilterGroup.isInitialized()) {
      mBaseFilterGroup.release();
    }
  }

  /**
   * Turns face 0's points and the config's per-texture values into a projection times model-view
   * matrix that places, scales and rotates the unit mask quad in pixel space.
   */
  private class FaceUFaceParameter {
    private final Sprite2d mRect = new Sprite2d(null);
    private final float[] mProjectionMatrix = new float[16];

    /**
     * widthScale and heightScale convert detection coordinates to target pixels: a detection size
     * of 360x640 drawn into a 90x160 framebuffer gives 0.25 for each. Point indices reach 78, so
     * the face point array must hold at least 79 entries.
     */
    void getVertexMatrix(int surfaceWidth, int surfaceHeight, float[] vertexMatrix) {
      FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = mFaceUFaceInfos[0];
      float widthScale = (float) surfaceWidth / (float) faceUFaceInfo.mFaceDetWidth;
      float heightScale = (float) surfaceHeight / (float) faceUFaceInfo.mFaceDetHeight;

      boolean isLandscape = false;
      int midPointsIndex;
      int rotatePointIndex;
      float scaleFactor;
      float rotateRadius;
      int midType;
      float screenX = 0.5f;
      float screenY = 0.5f;
      float textureWidth;
      float textureHeight;
      boolean checkTransformPlaint = true;
      float matchScale;

      if (surfaceWidth > surfaceHeight) {
        isLandscape = true;
      }
      // The copy keeps the averaging below from changing the points the listener wrote.
      PointF[] dupFacePoints = dupFacePoints(faceUFaceInfo.mFacePoints);
      updateQHFacePoints(dupFacePoints);
      // The two key points swap roles between front and back camera; the line between them gives
      // the face angle and width.
      if (faceUFaceInfo.mFrontCamera) {
        midPointsIndex = 39;
        rotatePointIndex = 57;
      } else {
        midPointsIndex = 57;
        rotatePointIndex = 39;
      }
      float netAngle = (float) getFaceAngle(dupFacePoints[rotatePointIndex],
              dupFacePoints[midPointsIndex]);
      // The Euclidean distance between the two key points, in detection coordinates.
      float netWidth = (float) Math.sqrt((dupFacePoints[midPointsIndex].x - dupFacePoints[rotatePointIndex].x) *
              (dupFacePoints[midPointsIndex].x - dupFacePoints[rotatePointIndex].x) +
              (dupFacePoints[midPointsIndex].y - dupFacePoints[rotatePointIndex].y) *
                      (dupFacePoints[midPointsIndex].y - dupFacePoints[rotatePointIndex].y));

      // A non-zero radius type uses the config's fixed rotation; otherwise the mask follows the
      // face angle in degrees.
      if (mFaceUInfoManager.getTextureRadiusType(MAX_FACE_NUMBER, 0) != 0) {
        rotateRadius = mFaceUInfoManager.getTextureRadius(MAX_FACE_NUMBER, 0);
      } else {
        rotateRadius = netAngle;
      }
      midType = mFaceUInfoManager.getTextureMidType(MAX_FACE_NUMBER, 0);
      // Scale type 0 ties the mask to face size (face width divided by the config ratio); any
      // other type uses the ratio as a fixed scale. The value is kept as matchScale.
      if (mFaceUInfoManager.getTextureScaleType(MAX_FACE_NUMBER, 0) == 0) {
        scaleFactor = netWidth / mFaceUInfoManager.getTextureScaleRatio(MAX_FACE_NUMBER, 0);
      } else {
        scaleFactor = mFaceUInfoManager.getTextureScaleRatio(MAX_FACE_NUMBER, 0);
      }
      matchScale = scaleFactor;
      // From here textureWidth and textureHeight hold the config's X and Y anchor offsets, and
      // netWidth and netAngle hold the texture's W and H, no longer the face width and angle.
      textureWidth = mFaceUInfoManager.getTextureX(MAX_FACE_NUMBER, 0);
      textureHeight = mFaceUInfoManager.getTextureY(MAX_FACE_NUMBER, 0);
      netWidth = mFaceUInfoManager.getTextureW(MAX_FACE_NUMBER, 0);
      netAngle = mFaceUInfoManager.getTextureH(MAX_FACE_NUMBER, 0);
      // scaleFactor now fits the texture width to the surface's width in portrait or its height in
      // landscape: a 90-wide portrait target with W = 450 gives 0.2. Only midType 2 uses it.
      if (isLandscape) {
        scaleFactor = (float) surfaceHeight / netWidth;
      } else {
        scaleFactor = (float) surfaceWidth / netWidth;
      }
      // Picks the mask's anchor in target pixels. Types 0, 1 and 3 use face points, with y flipped
      // because the ortho projection puts y = 0 at the bottom. Type 2 uses fixed config placement.
      // Any other value leaves the position at (0.5, 0.5) pixels.
      switch (midType) {
        case 0:
          screenX = ((dupFacePoints[midPointsIndex].x + dupFacePoints[rotatePointIndex].x) / 2) * widthScale;
          screenY = surfaceHeight - ((dupFacePoints[midPointsIndex].y + dupFacePoints[rotatePointIndex].y) / 2) * heightScale;
          break;
        case 1:
          screenX = dupFacePoints[69].x * widthScale;
          screenY = surfaceHeight - dupFacePoints[69].y * heightScale;
          break;
        case 2:
          if (isLandscape) {
            float mark = mFaceUInfoManager.getTextureLandNewMidX(MAX_FACE_NUMBER, 0);
            // Float.MIN_VALUE is the smallest positive float, so this branch runs when the
            // config's new mid X is zero or negative. The position is then derived from the
            // texture size minus the mid values, and the rotation step below is skipped.
            if (mark <= Float.MIN_VALUE) {
              screenX = (netWidth - mFaceUInfoManager.getTextureMidX(MAX_FACE_NUMBER, 0)) *
                      matchScale * scaleFactor / 2;
              screenY = (netAngle - mFaceUInfoManager.getTextureMidY(MAX_FACE_NUMBER, 0)) *
                      matchScale * scaleFactor / 2;
              screenX = screenX * surfaceWidth / surfaceHeight;
              screenY = screenY * surfaceHeight / surfaceWidth;
              checkTransformPlaint = false;
            } else {
              // A positive mid X is a fraction of the surface: 0.5 on a 90-wide target gives x =
              // 45. The landscape values also replace the scale ratio and anchor offsets.
              screenX = mark * surfaceWidth;
              screenY = mFaceUInfoManager.getTextureLandNewMidY(MAX_FACE_NUMBER, 0) * surfaceHeight;
              matchScale = mFaceUInfoManager.getTextureLandScaleRatio(MAX_FACE_NUMBER, 0);
              textureWidth = mFaceUInfoManager.getTextureLandAnchorOffsetX(MAX_FACE_NUMBER, 0);
              textureHeight = mFaceUInfoManager.getTextureLandAnchorOffsetY(MAX_FACE_NUMBER, 0);
            }
          } else {
            float sign = mFaceUInfoManager.getTextureNewMidX(MAX_FACE_NUMBER, 0);
            if (sign <= Float.MIN_VALUE) {
              screenX = (netWidth - mFaceUInfoManager.getTextureMidX(MAX_FACE_NUMBER, 0)) *
                      matchScale * scaleFactor / 2;
              screenY = (netAngle - mFaceUInfoManager.getTextureMidY(MAX_FACE_NUMBER, 0)) *
                      matchScale * scaleFactor / 2;
              checkTransformPlaint = false;
            } else {
              screenX = sign * surfaceWidth;
              screenY = mFaceUInfoManager.getTextureNewMidY(MAX_FACE_NUMBER, 0) * surfaceHeight;
            }
          }
          // For type 2 the sprite is sized by the fit-to-surface factor in both axes, not by the
          // detection-to-surface scales.
          widthScale = scaleFactor;
          heightScale = scaleFactor;
          break;
        case 3:
          screenX = dupFacePoints[78].x * widthScale;
          screenY = surfaceHeight - dupFacePoints[78].y * heightScale;
          break;
        default:
          break;
      }
      PointF point;
      // The position is rotated about a point offset by half the texture size plus the anchor. A
      // null result from the rotation keeps the unrotated position.
      if (checkTransformPlaint) {
        point = onTransformPonits(screenX, screenY, netWidth, netAngle, textureWidth, textureHeight, rotateRadius, matchScale, widthScale);
        if (point != null) {
          screenX = point.x;
          screenY = point.y;
        }
      }
      mRect.setScreenSize(surfaceWidth, surfaceHeight);
      mRect.setAnchorPosition(textureWidth, textureHeight);
      // Size in pixels is texture size × matchScale × axis scale: W = 450, matchScale = 1 and
      // widthScale = 0.2 give a width of 90.
      mRect.setScale(netWidth * matchScale * widthScale, netAngle * matchScale * heightScale);
      mRect.setPosition(screenX, screenY);
      mRect.setIsPerspective(false);
      mRect.setRotation(0, 0, rotateRadius);
      // Maps pixel coordinates, with 0 to width and 0 to height, onto clip space; the product
      // applies the sprite transform first and then this projection.
      Matrix.orthoM(mProjectionMatrix, 0, 0, surfaceWidth, 0, surfaceHeight, -1, 1);
      Matrix.multiplyMM(vertexMatrix, 0, mProjectionMatrix, 0, mRect.getModelViewMatrix(), 0);
    }

    /**
     * Replaces points 39, 57 and 69 with midpoints of the pairs 39/45, 51/57 and 66/71. The array
     * must hold at least 72 points.
     */
    private void updateQHFacePoints(PointF[] points) {
      points[39].x = (points[39].x + points[45].x) / 2;
      points[39].y = (points[39].y + points[45].y) / 2;
      points[57].x = (points[51].x + points[57].x) / 2;
      points[57].y = (points[51].y + points[57].y) / 2;
      points[69].x = (points[66].x + points[71].x) / 2;
      points[69].y = (points[66].y + points[71].y) / 2;
    }

    /**
     * Returns null for a null or empty array; otherwise it gives new PointF objects with the same
     * coordinates.
     */
    private PointF[] dupFacePoints(PointF[] facePoints) {
      if (facePoints == null || facePoints.length <= 0) {
        return null;
      }
      PointF[] dupFacePoints = new PointF[facePoints.length];

      for (int i = 0; i < facePoints.length; i++) {
        dupFacePoints[i] = new PointF();
        dupFacePoints[i].x = facePoints[i].x;
        dupFacePoints[i].y = facePoints[i].y;
      }
      return dupFacePoints;
    }

    /**
     * Returns degrees in (-180, 180), based on where pt1 lies relative to ptCenter. Example: pt1 =
     * (0,1) and ptCenter = (1,0) fall in the first branch, giving atan(1/1) = 45. Above and left
     * gives (0,90); above and right gives [90,180); below gives the negative counterparts. Equal y
     * always returns 0.
     */
    private double getFaceAngle(PointF pt1, PointF ptCenter) {
      float x1 = pt1.x;
      float y1 = pt1.y;

      float xc = ptCenter.x;
      float yc = ptCenter.y;

      double angle;

      if (y1 > yc) {
        if (x1 < xc) {
          angle = Math.atan((y1 - yc) / (xc - x1)) * 180 / Math.PI;
        } else {
          angle = Math.atan((x1 - xc) / (y1 - yc)) * 180 / Math.PI + 90;
        }
      } else if (y1 < yc) {
        if (x1 < xc) {
          angle = -Math.atan((yc - y1) / (xc - x1)) * 180 / Math.PI;
        } else {
          angle = -Math.atan((x1 - xc) / (yc - y1)) * 180 / Math.PI - 90;
        }
      } else {
        angle = 0;
      }
      return angle;
    }

    /**
     * The offset point is (x - (width/2 + textureWidth)·s, y - (height/2 + textureHeight)·s),
     * where s = matchScale × scaleFactor. It is passed with pOld and the angle to
     * MTMathUtils.getRotatePoint, and only widthScale is used for both axes.
     */
    private PointF onTransformPonits(float x, float y, float width, float height,
                                     float textureWidth,
                                     float textureHeight, float degree, float matchScale,
                                     float scaleFactor) {
      PointF pOld = new PointF(x, y);
      PointF p1 = new PointF(x - ((width / 2) + textureWidth) * (matchScale * scaleFactor),
              y - ((height / 2) + textureHeight) * (matchScale * scaleFactor));
      return MTMathUtils.getRotatePoint(pOld, p1, degree);
    }
  }

  /**
   * Needs three sources. Source 0 is sampled as a 2D mask, source 1 as an external OES texture,
   * and source 2 as the background in either texture type. If source 0 or 1 fails to draw, source
   * 2 is shown alone.
   */
  private class FaceUMaskBaseRender extends BaseRender {
    private static final String TAG = "BaseRender.FaceUMaskBaseSurface.FaceUMaskBaseRender";
    /**
     * Gives the fragment shader two coordinate sets from one attribute: one through the foreground
     * matrix for the mask and source 1, one through the background matrix for source 2.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 foregroundTextureMatrix;\n" +
                    "uniform mat4 backgroundTextureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 foregroundTextureCoordinate;\n" +
                    "varying vec2 backgroundTextureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    foregroundTextureCoordinate = (foregroundTextureMatrix * inputTextureCoordinate).xy;\n" +
                    "    backgroundTextureCoordinate = (backgroundTextureMatrix * inputTextureCoordinate).xy;\n" +
                    "}";
    /**
     * Source 1 packs colour in its right half (x/2 + 0.5) and alpha in the green channel of its
     * left half (x/2). The output adds source 1's colour × alpha × (1 - mask.r) to the background
     * colour, with alpha 1. For example, mask.r = 1 leaves only the background, while mask.r = 0
     * and alpha = 0.5 adds half of the colour.
     */
    private static final String FRAGMENT_SHADER_2D =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision highp float;\n" +
                    "varying vec2 foregroundTextureCoordinate;\n" +
                    "varying vec2 backgroundTextureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform samplerExternalOES inputImageTexture2;\n" +
                    "uniform sampler2D inputImageTexture3;\n" +
                    "void main () {\n" +
                    "    vec4 mask = texture2D(inputImageTexture, foregroundTextureCoordinate);\n" +
                    "    vec4 video = vec4(texture2D(inputImageTexture2, vec2(foregroundTextureCoordinate.x / 2.0 + 0.5, foregroundTextureCoordinate.y)).rgb, \n" +
                    "        texture2D(inputImageTexture2, vec2(foregroundTextureCoordinate.x / 2.0, foregroundTextureCoordinate.y)).g);\n" +
                    "    vec4 source = texture2D(inputImageTexture3, backgroundTextureCoordinate);\n" +
                    "    gl_FragColor = vec4(video.rgb * video.a * (1.0 - mask.r) + source.rgb, 1.0);\n" +
                    "}";
    /**
     * Same as the 2D variant except that the background sampler is external OES, matching a source
     * 2 of that type.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision highp float;\n" +
                    "varying vec2 foregroundTextureCoordinate;\n" +
                    "varying vec2 backgroundTextureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform samplerExternalOES inputImageTexture2;\n" +
                    "uniform samplerExternalOES inputImageTexture3;\n" +
                    "void main () {\n" +
                    "    vec4 mask = texture2D(inputImageTexture, foregroundTextureCoordinate);\n" +
                    "    vec4 video = vec4(texture2D(inputImageTexture2, vec2(foregroundTextureCoordinate.x / 2.0 + 0.5, foregroundTextureCoordinate.y)).rgb, \n" +
                    "        texture2D(inputImageTexture2, vec2(foregroundTextureCoordinate.x / 2.0, foregroundTextureCoordinate.y)).g);\n" +
                    "    vec4 source = texture2D(inputImageTexture3, backgroundTextureCoordinate);\n" +
                    "    gl_FragColor = vec4(video.rgb * video.a * (1.0 - mask.r) + source.rgb, 1.0);\n" +
                    "}";
    /**
     * Shaders for the fallback program, which draws only the background source through its own
     * texture matrix.
     */
    private static final String DEFAULT_VERTEX_SHADER =
            "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "}";
    private static final String DEFAULT_FRAGMENT_SHADER_2D =
            "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
    private static final String DEFAULT_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
    /**
     * Scratch matrix reused for up to three uniforms in a row; each is uploaded before the array
     * is overwritten.
     */
    private final float[] mMatrix = new float[16];
    private int mProgram;
    private int mPositionLocation;
    private int mTextureCoordinateLocation;
    private int mVertexMatrixLocation;
    private int mForegroundTextureMatrixLocation;
    private int mBackgroundTextureMatrixLocation;
    private int mImageTextureLocation;
    private int mImageTexture2Location;
    private int mImageTexture3Location;
    private int mDefaultProgram;
    private int mDefaultPositionLocation;
    private int mDefaultTextureCoordinateLocation;
    private int mDefaultVertexMatrixLocation;
    private int mDefaultTextureMatrixLocation;
    private int mDefaultImageTextureLocation;
    /**
     * Set on each drawSourceSurfaces call; true when source 0 or source 1 returned non-zero.
     */
    private boolean mUseDefaultProgram;

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sourceBaseSurfaces) {
      // GL setup is refused unless at least three sources exist and the first three are non-null,
      // since every draw indexes 0 to 2.
      if (sourceBaseSurfaces == null || sourceBaseSurfaces.length < 3 ||
              sourceBaseSurfaces[0] == null || sourceBaseSurfaces[1] == null ||
              sourceBaseSurfaces[2] == null) {
        LogDebug.e(TAG, "onConfigGLResource() error! " +
                "(sources == null || sources.length < 3 || sources[0] == null || " +
                "sources[1] == null || sources[2] == null)");
        return -1;
      }
      return 0;
    }

    @Override
    public int init(BaseModel[] models, SourceBaseSurface[] surfaces,
                    BaseSurface targetBaseSurface, boolean supportGLThread) {
      int ret = super.init(models, surfaces, targetBaseSurface, supportGLThread);
      if (ret < 0) {
        return ret;
      }
      // The output viewport follows the background source's size.
      setViewport(DisplayMode.FULL, 0, 0,
              surfaces[2].getSurfaceWidth(), surfaces[2].getSurfaceHeight());

      return 0;
    }

    @Override
    protected void onInitGLResource() {
      // Each program is built once while its handle is 0. The fragment shader variant depends on
      // the background source's texture type at that moment.
      if (mProgram == 0) {
        mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, mSourceBaseSurfaces[2].getTextureType()
                == BaseGLUtils.TextureType.TEXTURE_2D ? FRAGMENT_SHADER_2D : FRAGMENT_SHADER_OES);
        mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "position");
        mTextureCoordinateLocation = BaseGLUtils.getAttribLocation(mProgram, "inputTextureCoordinate");
        mVertexMatrixLocation = GLES20.glGetUniformLocation(mProgram, "vertexMatrix");
        mForegroundTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "foregroundTextureMatrix");
        mBackgroundTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "backgroundTextureMatrix");
        mImageTextureLocation = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture");
        mImageTexture2Location = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture2");
        mImageTexture3Location = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture3");
      }
      if (mDefaultProgram == 0) {
        mDefaultProgram = BaseGLUtils.createProgram(
                DEFAULT_VERTEX_SHADER, mSourceBaseSurfaces[2].getTextureType()
                        == BaseGLUtils.TextureType.TEXTURE_2D ?
                        DEFAULT_FRAGMENT_SHADER_2D : DEFAULT_FRAGMENT_SHADER_OES);
        mDefaultPositionLocation = BaseGLUtils.getAttribLocation(mDefaultProgram, "position");
        mDefaultTextureCoordinateLocation = BaseGLUtils.getAttribLocation(mDefaultProgram, "inputTextureCoordinate");
        mDefaultVertexMatrixLocation = GLES20.glGetUniformLocation(mDefaultProgram, "vertexMatrix");
        mDefaultTextureMatrixLocation = GLES20.glGetUniformLocation(mDefaultProgram, "textureMatrix");
        mDefaultImageTextureLocation = BaseGLUtils.getUniformLocation(mDefaultProgram, "inputImageTexture");
      }
    }

    @Override
    protected void onReleaseGLResource() {
      if (mProgram != 0) {
        BaseGLUtils.deleteProgram(mProgram);
        mProgram = 0;
      }
      if (mDefaultProgram != 0) {
        BaseGLUtils.deleteProgram(mDefaultProgram);
        mDefaultProgram = 0;
      }
    }

    @Override
    protected boolean isGLResourceInited() {
      // Both programs must exist, because either one may be chosen on any frame.
      return mProgram != 0 && mDefaultProgram != 0;
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
      // Only a resize of the background matters: source 0 is resized to match and the viewport
      // updated, so mask and background stay the same size.
      if (sourceBaseSurface == mSourceBaseSurfaces[2]) {
        int surfaceWidth = sourceBaseSurface.getSurfaceWidth();
        int surfaceHeight = sourceBaseSurface.getSurfaceHeight();

        mSourceBaseSurfaces[0].setSurfaceSize(surfaceWidth, surfaceHeight);
        setViewport(DisplayMode.FULL, 0, 0, surfaceWidth, surfaceHeight);
      }
    }

    @Override
    protected void preDrawTargetSurface() {
    }

    @Override
    protected void onDrawTargetSurface() {
      // The fallback path binds only the background, on unit 0, using the sampler target that
      // matches its type.
      if (mUseDefaultProgram) {
        BaseGLUtils.useProgram(mDefaultProgram);
        Matrix.setIdentityM(mMatrix, 0);
        if (isVerticalFlip()) {
          mMatrix[1] = -mMatrix[1];
          mMatrix[5] = -mMatrix[5];
          mMatrix[9] = -mMatrix[9];
          mMatrix[13] = -mMatrix[13];
        }
        BaseGLUtils.uniformMatrix4fv(mDefaultVertexMatrixLocation, mMatrix);
        mSourceBaseSurfaces[2].getTextureMatrix(mMatrix);
        BaseGLUtils.uniformMatrix4fv(mDefaultTextureMatrixLocation, mMatrix);
        BaseGLUtils.vertexAttribPointer(mDefaultPositionLocation, 2, mPosition);
        BaseGLUtils.vertexAttribPointer(mDefaultTextureCoordinateLocation, 2, mTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mSourceBaseSurfaces[2].getTextureType()
                        == BaseGLUtils.TextureType.TEXTURE_2D ? GLES20.GL_TEXTURE_2D :
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                mSourceBaseSurfaces[2].getTextureID());
        GLES20.glUniform1i(mDefaultImageTextureLocation, 0);
        BaseGLUtils.drawArrays(false, null, 4);
      } else {
        BaseGLUtils.useProgram(mProgram);
        Matrix.setIdentityM(mMatrix, 0);
        if (isVerticalFlip()) {
          mMatrix[1] = -mMatrix[1];
          mMatrix[5] = -mMatrix[5];
          mMatrix[9] = -mMatrix[9];
          mMatrix[13] = -mMatrix[13];
        }
        BaseGLUtils.uniformMatrix4fv(mVertexMatrixLocation, mMatrix);
        // The foreground matrix flips t, like mTextureMatrix in the outer class, while the
        // background keeps the source's own texture matrix.
        Matrix.setIdentityM(mMatrix, 0);
        mMatrix[5] = -1; // vertical flip
        mMatrix[13] = 1; // vertical flip
        BaseGLUtils.uniformMatrix4fv(mForegroundTextureMatrixLocation, mMatrix);
        mSourceBaseSurfaces[2].getTextureMatrix(mMatrix);
        BaseGLUtils.uniformMatrix4fv(mBackgroundTextureMatrixLocation, mMatrix);
        BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, mPosition);
        BaseGLUtils.vertexAttribPointer(mTextureCoordinateLocation, 2, mTextureCoordinate);
        // Units 0, 1 and 2 carry the mask, the OES source and the background, matching the sampler
        // indices set after each bind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                mSourceBaseSurfaces[0].getTextureID());
        GLES20.glUniform1i(mImageTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                mSourceBaseSurfaces[1].getTextureID());
        GLES20.glUniform1i(mImageTexture2Location, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(mSourceBaseSurfaces[2].getTextureType()
                        == BaseGLUtils.TextureType.TEXTURE_2D ? GLES20.GL_TEXTURE_2D :
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                mSourceBaseSurfaces[2].getTextureID());
        GLES20.glUniform1i(mImageTexture3Location, 2);
        BaseGLUtils.drawArrays(false, null, 4);
      }
    }

    @Override
    protected int drawSourceSurfaces() {
      int ret = 0;

      if (mSourceBaseSurfaces != null) {
        // All three sources are drawn every frame in order 0, 1, 2, even when an earlier one
        // fails.
        int ret0 = mSourceBaseSurfaces[0].drawSurface();
        int ret1 = mSourceBaseSurfaces[1].drawSurface();
        int ret2 = mSourceBaseSurfaces[2].drawSurface();

        // Results from sources 0 and 1 only choose the program. Source 2 sets the return value: -1
        // stays -1, 2 becomes 1, and anything else gives 0.
        mUseDefaultProgram = ret0 != 0 || ret1 != 0;
        if (ret2 == -1) {
          ret = -1;
        } else if (ret2 == 2) {
          ret = 1;
        }
      } else {
        ret = 0;
      }
      // The result is also stored in the base field, so it can be read after this call returns.
      mDrawSourceSurfacesRet = ret;

      return ret;
    }
  }
}
