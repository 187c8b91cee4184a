/*
 * Renders NV21 camera frames from a CameraBufferManager onto a GL surface, and can also pass each
 * frame to a FaceDetectManager on its own thread. On each draw, onDrawSurface takes the consumer
 * frame and uploads its Y plane and interleaved VU plane into two textures. It then builds a
 * vertex matrix that rotates the quad, and mirrors it for front cameras. The inner
 * CameraBaseRender samples both textures and converts them to RGB. mDetectSate, guarded by
 * mBufferLock and mDetectLock, stops the next draw from replacing a frame the detector has not yet
 * taken, and lets work-thread callers wait for detection to finish.
 */
package com.bribenor;

import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.DravaDex.FaceDetectManager;
import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CameraBaseSurface extends SourceBaseSurface {

    private static final String TAG = "BaseRender.CameraBaseSurface";

    private String mFaceModelUrl;
    private BaseThreadEx mDetectThread;
    private FaceDetectManager mFaceDetector;
    /**
     * Scale factor passed to every set_param call on the detector and returned by getFaceScale.
     */
    private final int mFaceScale = 4;
    /**
     * Rotation of the camera image into display orientation, with the first row negated for front
     * cameras; rebuilt on each new frame in onDrawSurface and read by CameraBaseRender when it
     * draws.
     */
    private float[] mVertexMatrix = new float[16];
    private float[] mTextureMatrix = new float[16];
    /**
     * Two texture names: index 0 holds the Y plane and index 1 the interleaved VU plane; null
     * until initGLResource runs.
     */
    private int[] mTextures;
    /**
     * True once a frame has been uploaded, so onDrawSurface can return 1 instead of 2 when there
     * is no new frame but an older one is still in the textures.
     */
    private boolean mHasTexture;
    private CameraBufferManager mBufferManager;
    private final Object mBufferLock = new Object();
    private final Object mDetectLock = new Object();
    /**
     * Last array uploaded; it is compared by identity so the same consumer frame is not uploaded
     * twice, and the detection task reads it.
     */
    private byte[] mBuffer;
    /**
     * Direct staging buffer sized for one whole frame (width*height*bitsPerPixel/8), from which
     * both texture planes are uploaded.
     */
    private ByteBuffer mByteBuffer;

    /**
     * Handoff state between the draw thread and the detection thread: onDrawSurface sets
     * COPYING_DATA, the task sets DETECTING after setFaceData and IDLE after detect2.
     */
    private int mDetectSate;
    private static final int DETECT_STATE_IDLE          = 0;
    private static final int DETECT_STATE_COPYING_DATA  = 1;
    private static final int DETECT_STATE_DETECTING     = 2;

    @Override
    public int init() {
        // A negative result from the base init returns before any field is reset.
        if (super.init() < 0) {
            return -1;
        }
        mHasTexture = false;
        mBufferManager = null;
        mBuffer = null;
        mByteBuffer = null;
        mFaceDetector = null;
        mDetectThread = null;
        mFaceModelUrl = null;
        mDetectSate = DETECT_STATE_IDLE;

        // Textures are created now only when a GL context is reported; otherwise onInitGLResource
        // creates them later.
        if (EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }
        LogDebug.SetDebug();
        return 0;
    }

    @Override
    public void release() {
        // Only the work thread may release, since it owns the GL textures and the detector; any
        // other thread just gets a log entry.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        releaseGLResource();
        // Disabling detection stops the detection thread and releases the detector before the
        // frame buffers are dropped.
        enableDetection(false, null);
        mBufferManager = null;
        mBuffer = null;
        if (mByteBuffer != null) {
            mByteBuffer = null;
        }
        super.release();
    }

    public int setCameraBufferManager(CameraBufferManager manager) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setCameraBufferManager() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // Clearing the manager releases the detector and drops both frame buffers;
        // getFaceDetector(true) first waits until any running detection has finished.
        if (manager == null) {
            if (mFaceDetector != null) {
                getFaceDetector(true);
                mFaceDetector.release();
            }
            mBuffer = null;
            if (mByteBuffer != null) {
                mByteBuffer = null;
            }
        } else {
            // A new manager resizes everything to its frame size: the detector is reconfigured,
            // the staging buffer reallocated and the surface size set, so later uploads use these
            // dimensions.
            int width = manager.getWidth();
            int height = manager.getHeight();

            if (mFaceDetector != null) {
                // Waits for the detection thread to go idle before changing detector parameters.
                // On failure the detector is released and cleared, and the new manager is not
                // stored.
                getFaceDetector(true);
                int ret = mFaceDetector.set_param(mFaceModelUrl, width, height, mFaceScale);
                if (ret < 0) {
                    LogDebug.e(TAG, "enableDetection() error! mFaceDetector.set_param() = " + ret);
                    mFaceDetector.release();
                    mFaceDetector = null;
                    return -2;
                }
            }

            // NV21 uses 12 bits per pixel, so a 640x480 frame needs 640*480*12/8 = 460800 bytes.
            int bitPerPixel = ImageFormat.getBitsPerPixel(manager.getFormat());
            mByteBuffer = ByteBuffer.allocateDirect(width * height * bitPerPixel / 8)
                    .order(ByteOrder.nativeOrder());
            setSurfaceSize(width, height);
        }
        mBufferManager = manager;

        return 0;
    }

    /**
     * 开关人脸检测功能
     */
    public int enableDetection(boolean toEnable, String url) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "enableDetection() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }

        if (toEnable) {
            // The detector is created once and only when a URL is given. If no manager is set yet,
            // set_param is deferred and later uses the stored URL.
            if (mFaceDetector == null && url != null) {
                mFaceDetector = new FaceDetectManager();
                mFaceModelUrl = url;
                if (mBufferManager != null) {
                    int ret = mFaceDetector.set_param(url, mBufferManager.getWidth(),
                            mBufferManager.getHeight(), mFaceScale);
                    if (ret < 0) {
                        LogDebug.e(TAG, "enableDetection() error! mFaceDetector.set_param() = " + ret);
                        mFaceDetector.release();
                        mFaceDetector = null;
                        return -1;
                    }
                }
            }

            // The detection thread is started once and reused; enabling again without a URL only
            // makes sure the thread exists.
            if (mDetectThread == null) {
                mDetectThread = new BaseThreadEx();
                mDetectThread.start();
            }
        } else {
            // The thread is stopped before the detector is released, and both are cleared so a
            // later enable recreates them.
            if (mDetectThread != null) {
                mDetectThread.release();
                mDetectThread = null;
            }
            if (mFaceDetector != null) {
                mFaceDetector.release();
                mFaceDetector = null;
            }
        }
        return 0;
    }

    public FaceDetectManager getFaceDetector(boolean needWait) {
        // With needWait the caller must be the work thread and blocks until mDetectSate is IDLE,
        // which the detection task signals on mDetectLock; without it the current detector is
        // returned at once, even during detection.
        if (needWait) {
            if (Thread.currentThread() != getWorkThread()) {
                LogDebug.e(TAG, "getFaceDetector() error! (Thread.currentThread() != getWorkThread())");
                return null;
            }
            long time = System.currentTimeMillis();
            synchronized (mDetectLock) {
                while (mDetectSate != DETECT_STATE_IDLE) {
                    try {
                        mDetectLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                LogDebug.i(TAG, "getFaceDetector.wait: " + (System.currentTimeMillis() - time) + "ms");
            }
        }

        return mFaceDetector;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    public int getTextureID() {
        // Exposes the Y-plane texture, or 0 when the textures are not created.
        return mTextures != null ? mTextures[0] : 0;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new CameraBaseRender();
    }

    @Override
    protected void onInitGLResource() {
        initGLResource();
    }

    @Override
    protected void onReleaseGLResource() {
        releaseGLResource();
    }

    @Override
    protected int onDrawSurface() {
        // Result codes: 0 means a new frame was uploaded, 1 means no new frame but an earlier
        // texture exists, 2 means nothing has been uploaded yet.
        int ret = mHasTexture ? 1 : 2;

        if (mBufferManager != null) {

            // Blocks while the detection task is still handing the previous mBuffer to the
            // detector, so that array is not replaced before setFaceData has used it.
            synchronized (mBufferLock) {
                while (mDetectSate == DETECT_STATE_COPYING_DATA) {
                    try {
                        mBufferLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // Yields the same consumer slot, with the same array, until the producer has delivered
            // a newer frame.
            CameraBufferManager.CameraBuffer buffer = mBufferManager.consumerRequestBuffer();

            if (buffer != null) {
                byte[] data = buffer.getBuffer();
                // An unchanged array means no new frame, so nothing is uploaded and ret stays 1 or
                // 2.
                if (data != null && data != mBuffer) {
                    mBuffer = data;
                    // Orientation values are read here on the draw thread and captured as finals
                    // for the task, because the buffer object's fields change on the next
                    // consumerRequestBuffer.
                    final int displayOrientation = getCameraDisplayOrientation(buffer);
                    final int rotateForDetection = getRotationFromCameraToSenser(buffer);
                    final boolean facingFront = buffer.isFacingFront();
                    int cameraOrientation = buffer.getCameraOrientation();
                    int rotateForShow = getRotationFromCameraToDisplay(buffer);

                    // 更新buffer给人脸识别
                    if (mDetectThread != null && mFaceDetector != null) {
                        // The state is set before queuing, so the next draw blocks until the task
                        // has passed the data to the detector.
                        mDetectSate = DETECT_STATE_COPYING_DATA;
                        mDetectThread.AsyncQueueClearEvent(0, new Runnable() {
                            @Override
                            public void run() {
                                long time = System.currentTimeMillis();
                                // setFaceData runs under mBufferLock; switching to DETECTING and
                                // notifying wakes the draw thread waiting at the top of
                                // onDrawSurface.
                                synchronized (mBufferLock) {
                                    mFaceDetector.setFaceData(mBuffer);
                                    LogDebug.i(TAG, "mFaceDetector.setFaceData: " + (System.currentTimeMillis() - time) + "ms");
                                    mDetectSate = DETECT_STATE_DETECTING;
                                    mBufferLock.notify();
                                }
                                time = System.currentTimeMillis();
                                // detect2 runs under mDetectLock, so getFaceDetector(true) cannot
                                // see IDLE until detection has returned.
                                synchronized (mDetectLock) {
                                    mFaceDetector.detect2(displayOrientation, rotateForDetection, facingFront);
                                    LogDebug.i(TAG, "mFaceDetector.detect2: " + (System.currentTimeMillis() - time) + "ms");
                                    mDetectSate = DETECT_STATE_IDLE;
                                    mDetectLock.notify();
                                }
                            }
                        });
                    }

                    int mFrameWidth = getSurfaceWidth();
                    int mFrameHeight = getSurfaceHeight();
                    ((Buffer) mByteBuffer).position(0);
                    long time = System.currentTimeMillis();
                    mByteBuffer.put(mBuffer);
                    long time2 = System.currentTimeMillis();
                    LogDebug.i(TAG, "mByteBuffer.put: " + (time2 - time) + "ms");
                    ((Buffer) mByteBuffer).position(0);
                    // Y plane: width*height bytes as a single-channel texture read from position
                    // 0.
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mFrameWidth, mFrameHeight, 0,
                            GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);
                    ((Buffer) mByteBuffer).position(mFrameWidth * mFrameHeight);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, mFrameWidth / 2, mFrameHeight / 2, 0,
                            GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);
                    LogDebug.i(TAG, "glTexImage2D: " + (System.currentTimeMillis() - time2) + "ms");

                    // Rotates around z by the negative camera-to-display angle. For a front
                    // camera, negating elements 0, 4, 8 and 12 (the first row in column-major
                    // order) flips output x and mirrors the image.
                    Matrix.setRotateM(mVertexMatrix, 0, -getRotationFromCameraToDisplay(buffer), 0, 0, 1);
                    if (buffer.isFacingFront()) {
                        mVertexMatrix[0] = -mVertexMatrix[0];
                        mVertexMatrix[4] = -mVertexMatrix[4];
                        mVertexMatrix[8] = -mVertexMatrix[8];
                        mVertexMatrix[12] = -mVertexMatrix[12];
                    }

                    mHasTexture = true;
                    ret = 0;
                }
            }
        }
        return ret;
    }

    private void initGLResource() {
        // The null guard means repeated init or GL-init calls create the two textures only once.
        if (mTextures == null) {
            mTextures = BaseGLUtils.genTextures(2, getTextureType());
        }
    }

    private void releaseGLResource() {
        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
            // Cleared together with the textures, so the next draw reports 2 until a new frame is
            // uploaded.
            mHasTexture = false;
        }
    }

    /**
     * Angle passed to detect2. Front camera: (camera + display) % 360, then mirrored as (360 - x)
     * % 360, so camera 270 and display 0 give 270 and then 90. Back camera: (camera - display +
     * 360) % 360, so camera 90 and display 90 give 0.
     */
    private int getCameraDisplayOrientation(CameraBufferManager.CameraBuffer buffer) {
        int displayOrientation = buffer.getDisplayRotation();
        int cameraOrientation = buffer.getCameraOrientation();
        if (buffer.isFacingFront()) {
            displayOrientation = (cameraOrientation + displayOrientation) % 360;
            displayOrientation = (360 - displayOrientation) % 360;  // compensate the mirror
        } else {  // back-facing
            displayOrientation = (cameraOrientation - displayOrientation + 360) % 360;
        }

        return displayOrientation;
    }

    /**
     * Rotation used for the vertex matrix: front cameras add the display rotation and back cameras
     * subtract it, both wrapped into 0..359. Camera 270 with display 90 gives 0 for front and 180
     * for back.
     */
    private int getRotationFromCameraToDisplay(CameraBufferManager.CameraBuffer buffer) {
        int displayOrientation = buffer.getDisplayRotation();
        int cameraOrientation = buffer.getCameraOrientation();
        if (buffer.isFacingFront()) {
            return (cameraOrientation + displayOrientation) % 360;
        } else {
            return (cameraOrientation - displayOrientation + 360) % 360;
        }
    }

    /**
     * Rounds the sensor orientation to the nearest multiple of 90 by integer division (130 gives
     * 90, 140 gives 180). Front cameras subtract that from the camera orientation and back cameras
     * add it, so camera 270 with sensor 80 gives 180 for front and 0 for back.
     */
    private int getRotationFromCameraToSenser(CameraBufferManager.CameraBuffer buffer) {
        int senserOrientation = buffer.getSenserOrientation();
        int cameraOrientation = buffer.getCameraOrientation();
        int rotation = ((senserOrientation + 45) / 90) * 90;  // 四舍五入
        if (buffer.isFacingFront()) {
            rotation = cameraOrientation - rotation;
            rotation = (rotation + 360) % 360;
        } else {
            rotation = (cameraOrientation + rotation) % 360;
        }

        return rotation;
    }

    /**
     * Draws the camera textures as a quad covering the surface and converts the Y and VU planes to
     * RGB per fragment, reading the outer surface's matrices and textures directly.
     */
    private class CameraBaseRender extends BaseRender {

        /**
         * Positions pass through vertexMatrix for rotation and mirroring; texture coordinates pass
         * through textureMatrix.
         */
        private static final String VERTEX_SHADER = "" +
                "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 textureMatrix;\n" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                "}";

        /**
         * Y is the red channel of the Y texture. V is the VU texture's luminance byte, sampled as
         * .r, and U its alpha byte. Both are centred by subtracting 0.5 before the fixed
         * YUV-to-RGB coefficients are applied.
         */
        private static final String FRAGMENT_SHADER = "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main () {\n" +
                "    float r, g, b, y, u, v;\n" +
                "    y = texture2D(inputImageTexture, textureCoordinate).r;\n" +
                "    u = texture2D(inputImageTexture2, textureCoordinate).a - 0.5;\n" +
                "    v = texture2D(inputImageTexture2, textureCoordinate).r - 0.5;\n" +
                "    r = y + 1.13983 * v;\n" +
                "    g = y - 0.39465 * u - 0.58060 * v;\n" +
                "    b = y + 2.03211 * u;\n" +
                "    gl_FragColor = vec4(r, g, b, 1.0);\n" +
                "}";

        private int mProgram;
        /**
         * Scratch copy so a vertical flip does not change the shared mVertexMatrix.
         */
        protected float[] mTempMatrix = new float[16];
        private int mPositionLocation;
        private int mTextureCoordinateLocation;
        private int mVertexMatrixLocation;
        private int mTextureMatrixLocation;
        private int mYTextureLocation;  // Y平面
        private int mUVTextureLocation; // UV平面

        /**
         * 32 bytes hold four 2D vertices; each position is paired with the texture coordinate at
         * the same index, so (1,-1) maps to (1,0) and (-1,1) to (0,1).
         */
        private FloatBuffer mPosition = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        private FloatBuffer mTextureCoordinate;

        CameraBaseRender() {
            mPosition.put(new float[]{
                    1, -1, -1, -1, 1, 1, -1, 1

            });
            ((Buffer) mPosition).position(0);

            mTextureCoordinate = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mTextureCoordinate.put(new float[]{
                    1, 0, 0, 0, 1, 1, 0, 1

            });
            ((Buffer) mTextureCoordinate).position(0);
        }

        @Override
        protected int onConfigGLResource(SourceBaseSurface[] sourceSurfaces) {
            return 0;
        }

        @Override
        protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceSurface) {
        }

        @Override
        protected void preDrawTargetSurface() {
        }

        @Override
        protected void onDrawTargetSurface() {
            BaseGLUtils.useProgram(mProgram);

            float[] matrix = CameraBaseSurface.this.mVertexMatrix;
            // Negating elements 1, 5, 9 and 13 (the second row in column-major order) flips output
            // y.
            if (isVerticalFlip()) {
                System.arraycopy(CameraBaseSurface.this.mVertexMatrix, 0, mTempMatrix, 0, 16);
                mTempMatrix[1] = -mTempMatrix[1];
                mTempMatrix[5] = -mTempMatrix[5];
                mTempMatrix[9] = -mTempMatrix[9];
                mTempMatrix[13] = -mTempMatrix[13];
                matrix = mTempMatrix;
            }

            BaseGLUtils.uniformMatrix4fv(mVertexMatrixLocation, matrix);

            // Falls back to identity when the surface reports no texture matrix.
            if (CameraBaseSurface.this.getTextureMatrix(CameraBaseSurface.this.mTextureMatrix) < 0) {
                Matrix.setIdentityM(CameraBaseSurface.this.mTextureMatrix, 0);
            }
            BaseGLUtils.uniformMatrix4fv(mTextureMatrixLocation, CameraBaseSurface.this.mTextureMatrix);

            BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, mPosition);
            BaseGLUtils.vertexAttribPointer(mTextureCoordinateLocation, 2, mTextureCoordinate);

            // Y goes on texture unit 0 and VU on unit 1, matching the sampler uniforms set right
            // after each bind.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, CameraBaseSurface.this.mTextures[0]);
            GLES20.glUniform1i(mYTextureLocation, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, CameraBaseSurface.this.mTextures[1]);
            GLES20.glUniform1i(mUVTextureLocation, 1);

            BaseGLUtils.drawArrays(false, null, 4);
        }

        @Override
        protected void onInitGLResource() {
            // Program and locations are created once; isGLResourceInited and onReleaseGLResource
            // treat mProgram == 0 as not created.
            if (mProgram == 0) {
                mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
                mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "position");
                mTextureCoordinateLocation = BaseGLUtils.getAttribLocation(mProgram, "inputTextureCoordinate");
                mVertexMatrixLocation = GLES20.glGetUniformLocation(mProgram, "vertexMatrix");
                mTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "textureMatrix");
                mYTextureLocation = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture");
                mUVTextureLocation = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture2");
            }
        }

        @Override
        protected void onReleaseGLResource() {
            if (mProgram != 0) {
                BaseGLUtils.deleteProgram(mProgram);
                mProgram = 0;
            }
        }

        @Override
        protected boolean isGLResourceInited() {
            return mProgram != 0;
        }
    }

    public int getFaceScale() {
        return mFaceScale;
    }
}
