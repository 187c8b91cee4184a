/*
 * Turns camera frames into GL textures for preview and recognition, and shares the latest camera
 * bytes with detectors. setBuffer2 runs on the work thread. It converts each frame's millisecond
 * timestamp to microseconds and stores the frame in pendingBuffer, along with the SurfaceTexture
 * transform latched for it. When the pending frame is newer than the one detectors hold, runOnDraw
 * draws the external OES texture into an MPFramebuffers framebuffer and hands frames to the hands
 * and face listeners. It then swaps pendingBuffer with detectingBuffer and notifies the buffer
 * listeners. Detectors read detectingBuffer through attachBufferListener, which pins it against
 * the swap, and release waits under stateLock until every such read has ended.
 */
package com.zalnenix;

import android.graphics.SurfaceTexture;
import android.hardware.Camera.CameraInfo;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.google.mediapipe.framework.AppTextureFrame;
import com.hw.gles.EglCoreProxy;
import com.zalnenix.MPUtils.DetectingBufferInterface;
import com.zalnenix.MPUtils.ImageBuffer;
import com.zalnenix.MPUtils.OnBufferAvailableListener;
import com.zalnenix.MPUtils.OnBufferListener;
import com.zalnenix.MPUtils.TextureFrameInterface;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLUtils;
import com.bribenor.BaseRender;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.SurfaceTextureBaseSurface.SurfaceTextureListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * RunOnDraw lets the renderer call runOnDraw each cycle, and DetectingBufferInterface lets
 * detectors subscribe to and read the latest camera bytes.
 */
public class CameraSurfaceBaseSurface extends SourceBaseSurface implements DetectingBufferInterface,
        BaseGLRenderer.RunOnDraw {
    private static final String LOG_TAG = "mediapipe.CameraSurfaceBaseSurface";
    private final boolean mirrored = false;
    /**
     * The vertex shader passes the quad position through and multiplies each texture coordinate by
     * textureMatrix, which holds the SurfaceTexture transform stored with the pending frame.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
                    + "attribute vec4 inputTextureCoordinate;\n"
                    + "uniform mat4 textureMatrix;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "void main() {\n"
                    + "    gl_Position = position;\n"
                    + "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n"
                    + "}";
    /**
     * samplerExternalOES, enabled by the GL_OES_EGL_image_external extension, is the sampler type
     * for textures fed by a SurfaceTexture; createGlResources binds it to texture unit 0.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "varying highp vec2 textureCoordinate;\n"
                    + "uniform samplerExternalOES inputImageTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "}";

    private int frameRate;
    @Override
    public void setFrameRate(int fps) {
        // Stores the rate as returned by BaseGLRenderer.getFrameRate, not the raw fps.
        frameRate = BaseGLRenderer.getFrameRate(fps);
    }
    @Override
    public int frameRate() {
        return frameRate;
    }

    private SurfaceTextureListener surfaceTextureListener;
    /**
     * When true, frames are drawn even with no texture listener and onDrawSurface reports them;
     * startRendering and setNeedDrawing2 set it and release clears it.
     */
    private boolean needDrawing;

    /**
     * Converts the camera's millisecond timestamps in setBuffer2 to the microsecond unit of
     * ImageBuffer.timestampUs; 33 ms becomes 33000 µs.
     */
    private static final long MILLIS_TO_MICROS = 1000L;
    /**
     * Notified from runOnDraw after each swap; changed on the work thread, and cleared in release.
     */
    private final ArrayList<OnBufferAvailableListener> bufferAvailableListeners;

    private final MPFramebuffers framebuffers;
    private int[] textureIds;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureCoordBuffer;
    private int program;
    /**
     * Fixed attribute slots bound with glBindAttribLocation before linking, so the draw uses them
     * without querying the program.
     */
    private final int positionAttribLocation = 6;
    private final int texCoordAttribLocation = 7;
    private int textureMatrixLocation;
    /**
     * Set once onDrawSurface has reported a frame, so that later calls without a new frame return
     * RET_WRN instead of 2; cleared when the camera texture is deleted.
     */
    private boolean rendered;
    /**
     * Set by runOnDraw when a drawn framebuffer texture exists, and consumed by onDrawSurface so
     * each frame is reported once.
     */
    private boolean frameReady;

    /**
     * Guards running and pendingBufferCount, which together let release wait for
     * attachBufferListener calls that are still reading.
     */
    private final Object stateLock;
    private boolean running;
    private int pendingBufferCount;
    /**
     * Frame last written by setBuffer2 and not yet handed to detectors; runOnDraw swaps it with
     * detectingBuffer.
     */
    private ImageBuffer pendingBuffer;
    /**
     * Guards the detectingBuffer reference and its type field, which counts readers currently
     * inside attachBufferListener.
     */
    private final Object detectingLock;
    private ImageBuffer detectingBuffer;
    /**
     * Each interval/counter pair throttles one listener: the callback fires when the counter
     * reaches the interval, and the counter then restarts at 0.
     */
    private int handsInterval;
    private int handsCounter;
    private int faceInterval;
    private int faceCounter;
    private TextureFrameInterface handsFrameListener;
    private TextureFrameInterface faceFrameListener;
    protected SurfaceTexture surfaceTexture;

    public CameraSurfaceBaseSurface() {
        super(true);
        framebuffers = new MPFramebuffers();
        stateLock = new Object();
        running = false;
        // The two ImageBuffer objects are only swapped and reset afterwards, never replaced.
        pendingBuffer = new ImageBuffer();
        detectingLock = new Object();
        detectingBuffer = new ImageBuffer();
        bufferAvailableListeners = new ArrayList<>();
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void runOnDraw() {
        // Runs only when setBuffer2 has stored a frame newer than the detectors' one. After the
        // swap below the two timestamps are equal, so draw cycles without a new camera frame do
        // nothing.
        if (pendingBuffer.timestampUs > detectingBuffer.timestampUs) {
            // Draw & recognize.
            if (needDrawing || (handsFrameListener != null) || (faceFrameListener != null)) {
                if (updateFramebuffer2()) {
                    LogDebug.i(LOG_TAG, "updateFramebuffer");
                    // callback手部
                    if (handsFrameListener != null) {
                        // Hands get every drawn frame while their listener reports it can take
                        // one, otherwise only every seventh: with interval 7 the counter goes 1 to
                        // 7 and sends on the seventh.
                        handsInterval = handsFrameListener.isFrameAvailable() ? 1 : 7;
                        if (++handsCounter >= handsInterval) {
                            handsCounter = 0;
                            AppTextureFrame appTextureFrame = framebuffers.getFrontFrame();
                            if (appTextureFrame != null) {
                                handsFrameListener.onTextureFrame(appTextureFrame);
                            } else {
                                LogDebug.i(LOG_TAG, "appTextureFrame == null");
                            }
                        }
                        // for timestamp monitor
                        else {
                            LogDebug.i(LOG_TAG, "mHandsCount: " + handsCounter + " < " + handsInterval);
                        }
                    }
                    // callback人脸
                    if (faceFrameListener != null) {
                        // faceInterval is set to 1 in startRendering and never changed, so the
                        // face listener gets the back frame of every drawn update.
                        if (++faceCounter >= faceInterval) {
                            faceCounter = 0;
                            AppTextureFrame appTextureFrame = framebuffers.getBackFrame();
                            if (appTextureFrame != null) {
                                faceFrameListener.onTextureFrame(appTextureFrame);
                            }
                        }
                    }
                }
                // A non-negative previous texture id means a completed framebuffer exists for
                // getTextureID, so onDrawSurface may report it.
                if (framebuffers.getPreviousTextureId() >= 0) {
                    frameReady = true;
                }
            } else {
                frameReady = false;
            }

            // Update the detecting buffer.
            ImageBuffer swapBuffer = detectingBuffer;
            LogDebug.i(LOG_TAG, "Detecting buffer 1, timestamp: " + detectingBuffer.timestampUs);
            // Waits until no attachBufferListener call is reading detectingBuffer, because
            // swapping it out mid-read would let the next setBuffer2 overwrite bytes a detector is
            // copying. The notify after each read wakes this loop.
            synchronized (detectingLock) {
                while (detectingBuffer.type > 0) {
                    try {
                        detectingLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                detectingBuffer = pendingBuffer;
            }
            LogDebug.i(LOG_TAG, "Detecting buffer 2, timestamp: " + detectingBuffer.timestampUs);
            // The old detecting buffer becomes the next pending one. Its timestamp is raised to
            // the swapped-in frame's, so that both the check at the top and the timestamp test in
            // setBuffer2 compare against the newest frame.
            pendingBuffer = swapBuffer;
            pendingBuffer.timestampUs = detectingBuffer.timestampUs;

            // Broadcast.
            for (OnBufferAvailableListener listener : bufferAvailableListeners) {
                // Listeners run on this thread right after the swap, and each may call
                // attachBufferListener to read the new detectingBuffer.
                listener.onBufferAvailable(this);
            }
        }
    }

    private static final int RET_OK = 0;
    private static final int RET_ERR = -1;
    private static final int RET_WRN = 1;

    /**
     * Returns RET_ERR for a non-positive frame rate, a null listener or a failing super.init, and
     * RET_OK otherwise. The listener is stored before createGlResources because that method calls
     * it when it creates the SurfaceTexture.
     */
    public int startRendering(boolean needDrawing, int frameRate,
                              SurfaceTextureListener listener) {
        if (frameRate <= 0 || listener == null) {
            return RET_ERR;
        }

        int result = super.init();
        if (result < 0) {
            return RET_ERR;
        }

        this.needDrawing = needDrawing;
        setFrameRate(frameRate);
        surfaceTextureListener = listener;

        rendered = false;
        frameReady = false;
        // 32 bytes hold 8 floats: the x,y of four corners in triangle-strip order, top-left,
        // top-right, bottom-left, bottom-right, covering the whole viewport.
        vertexBuffer = ByteBuffer
                .allocateDirect(32)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(new float[]{-1.0F, 1.0F, 1.0F, 1.0F, -1.0F, -1.0F, 1.0F, -1.0F});
        ((Buffer) vertexBuffer).position(0);

        textureCoordBuffer = ByteBuffer
                .allocateDirect(32)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Pairs the top-left vertex with (0,0) and the bottom-right with (1,1); the shader then
        // applies the SurfaceTexture transform to these coordinates.
        textureCoordBuffer.put(new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F});
        ((Buffer) textureCoordBuffer).position(0);

        // 启动播放时已经有Context
        if (EglCoreProxy.haveEGLContext()) {
            // Without a current EGL context, the GL resources are created by onInitGLResource
            // instead.
            createGlResources();
        }

        // Reopens detector access, since beginBufferUse succeeds only while running is true.
        synchronized (stateLock) {
            pendingBufferCount = 0;
            running = true;
        }

        // Both listeners start by receiving every drawn frame.
        handsInterval = 1;
        handsCounter = 0;
        faceInterval = 1;
        faceCounter = 0;

        return RET_OK;
    }

    @Override
    public void release() {
        // Off the work thread the call only logs and returns, leaving everything allocated.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(LOG_TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        handsFrameListener = null;
        faceFrameListener = null;
        releaseGlResources();
        surfaceTextureListener = null;
        needDrawing = false;
        super.release();

        LogDebug.i(LOG_TAG, "release 1");

        // Clearing running first makes new attachBufferListener calls fail. The loop then waits
        // until in-flight ones call endBufferUse, so the buffers are not reset under a reader.
        synchronized (stateLock) {
            running = false;
            while (pendingBufferCount > 0) {
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            detectingBuffer.reset();
            bufferAvailableListeners.clear();
            pendingBuffer.reset();
        }

        LogDebug.i(LOG_TAG, "release 2");
    }

    @Override
    public int setSurfaceSize(int width, int height) {
        int ret = super.setSurfaceSize(width, height);
        if (ret != RET_OK) {
            return ret;
        }

        // Framebuffers follow the new size only after the base class accepts it.
        framebuffers.setSize(width, height);
        return RET_OK;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        // What is handed on is the framebuffer's 2D texture, not the external OES camera texture.
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    public int getTextureID() {
        // The last completed framebuffer texture; negative while none exists, as the check in
        // runOnDraw assumes.
        return framebuffers.getPreviousTextureId();
    }

    @Override
    public int getTextureMatrix(float[] outputMatrix) {
        return super.getTextureMatrix(outputMatrix);
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    @Override
    protected void onInitGLResource() {
        createGlResources();
    }

    @Override
    protected void onReleaseGLResource() {
        releaseGlResources();
    }

    @Override
    protected int onDrawSurface() {
        // Returns RET_OK after reporting a fresh frame, and RET_WRN when drawing is on and an
        // earlier frame was reported but no new one is ready. It returns 2 when drawing is off or
        // nothing has been reported yet.
        if (needDrawing) {
            if (frameReady) {
                frameReady = false;
                surfaceTextureListener.onFrameAvailable(surfaceTexture);
                LogDebug.i(LOG_TAG, "Rendering buffer, timestamp: " + framebuffers.getPreviousTimestamp());

                rendered = true;
                return RET_OK;
            } else if (rendered) {
                return RET_WRN;
            }
        }

        return 2;
    }

    public void setNeedDrawing2(boolean needDrawing) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(LOG_TAG, "setNeedDrawing() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        this.needDrawing = needDrawing;
    }

    public long getRenderingTimestamp2() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(LOG_TAG, "getRenderingTimestamp() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        return framebuffers.getPreviousTimestamp();
    }

    private void createGlResources() {
        // Texture and SurfaceTexture are created only when absent, so repeated calls keep the same
        // camera target, while a new program is made on every call.
        if (textureIds == null) {
            textureIds = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES);
        }
        if (surfaceTexture == null && textureIds != null) {
            surfaceTexture = new SurfaceTexture(textureIds[0]);
            // Hands the new SurfaceTexture to the listener, so the listener must already be set.
            surfaceTextureListener.onSurfaceTextureCreated(surfaceTexture);
        }

        program = GLES20.glCreateProgram();
        BaseGLUtils.checkGLError("glCreateProgram()");
        if (program == 0) {
            throw new RuntimeException("glCreateProgram() = " + program);
        }

        // Attribute locations bound here take effect only because linking follows.
        GLES20.glBindAttribLocation(program, positionAttribLocation, "position");
        BaseGLUtils.checkGLError("glBindAttribLocation(program, position location)");
        GLES20.glBindAttribLocation(program, texCoordAttribLocation, "inputTextureCoordinate");
        BaseGLUtils.checkGLError("glBindAttribLocation(program, inputTextureCoordinate location)");

        if (BaseGLUtils.linkProgram(program, VERTEX_SHADER, FRAGMENT_SHADER) < 0) {
            throw new RuntimeException("linkProgram() error!");
        }

        textureMatrixLocation = GLES20.glGetUniformLocation(program, "textureMatrix");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, textureMatrix location)");

        int texureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, inputImageTexture)");

        GLES20.glUseProgram(program);
        BaseGLUtils.checkGLError("glUseProgram(program)");
        // The sampler reads texture unit 0, the unit updateFramebuffer2 activates before binding
        // the camera texture.
        GLES20.glUniform1i(texureLocation, 0);
        BaseGLUtils.checkGLError("glUniform1i(program, inputImageTexture location)");
        GLES20.glUseProgram(0);
        BaseGLUtils.checkGLError("glUseProgram(0)");

        // Sizes the framebuffers to the current surface, the same sizing setSurfaceSize applies.
        framebuffers.setSize(getSurfaceWidth(), getSurfaceHeight());
    }

    private void releaseGlResources() {
        framebuffers.releaseAll();

        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Clears any error left by the deletion, so later checkGLError calls don't report it.
        GLES20.glGetError();

        if (surfaceTexture != null) {
            // The listener's return value decides whether the SurfaceTexture is released here.
            // Either way the reference is dropped, and the next createGlResources makes a new one.
            if (surfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture)) {
                surfaceTexture.release();
            }
            surfaceTexture = null;
            frameReady = false;
        }
        if (textureIds != null) {
            BaseGLUtils.deleteTextures(textureIds);
            textureIds = null;
            // With the texture gone, onDrawSurface returns 2 until a new frame is reported.
            rendered = false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private boolean updateFramebuffer2() {
        // Program is 0 whenever GL resources are absent or released, so no draw is attempted then.
        if (program <= 0) {
            LogDebug.e(LOG_TAG, "updateFramebuffer() error! (mProgram <= 0)");
            return false;
        }

        // Takes a framebuffer from MPFramebuffers for the pending frame's timestamp; a
        // non-positive id means none is available and nothing is drawn.
        int frameBuffer = framebuffers.acquireFramebuffer(pendingBuffer.timestampUs);
        if (frameBuffer <= 0) {
            LogDebug.e(LOG_TAG, "updateFramebuffer() error! (framebuffer <= 0)");
            return false;
        }
        // Clears stale errors so the checks below report only this draw's errors.
        GLES20.glGetError();

        GLES20.glViewport(0, 0, getSurfaceWidth(), getSurfaceHeight());
        BaseGLUtils.checkGLError("glViewport()");

        GLES20.glEnableVertexAttribArray(positionAttribLocation);
        BaseGLUtils.checkGLError("glEnableVertexAttribArray(position location)");
        GLES20.glVertexAttribPointer(
                positionAttribLocation,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                vertexBuffer);
        BaseGLUtils.checkGLError("glVertexAttribPointer(position location)");

        GLES20.glEnableVertexAttribArray(texCoordAttribLocation);
        BaseGLUtils.checkGLError("glEnableVertexAttribArray(inputTextureCoordinate location)");
        GLES20.glVertexAttribPointer(
                texCoordAttribLocation,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                textureCoordBuffer);
        BaseGLUtils.checkGLError("glVertexAttribPointer(inputTextureCoordinate location)");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        BaseGLUtils.checkGLError("glActiveTexture()");

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        BaseGLUtils.checkGLError("glBindTexture()");

        int[] prevFramebuffer = new int[1];
        // Saves the current framebuffer binding and restores it at the end, so the caller's render
        // target is unchanged.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, prevFramebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        BaseGLUtils.checkGLError("glBindFramebuffer()");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        BaseGLUtils.checkGLError("glClear()");

        GLES20.glUseProgram(program);
        BaseGLUtils.checkGLError("glUseProgram(programOes)");

        // Applies the transform latched with this frame in setBuffer2.
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, pendingBuffer.transformMatrix, 0);
        BaseGLUtils.checkGLError("glUniformMatrix4fv(textureMatrix location)");

        // Four vertices drawn as a triangle strip form the two triangles of the full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        BaseGLUtils.checkGLError("glDrawArrays()");

        // Submits the queued commands before runOnDraw hands the frame to its listeners.
        GLES20.glFlush();

        GLES20.glUseProgram(0);
        BaseGLUtils.checkGLError("glUseProgram(0)");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prevFramebuffer[0]);
        BaseGLUtils.checkGLError("glBindFramebuffer(0)");
        return true;
    }

    @Override
    public void addAvailableListener(OnBufferAvailableListener listener) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(LOG_TAG, "addDetectingBufferListener() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (listener == null) {
            LogDebug.e(LOG_TAG, "addDetectingBufferListener() error! (listener == null)");
            return;
        }

        // Duplicates are ignored by identity, so a listener is called once per swap even if added
        // twice.
        for (OnBufferAvailableListener lsr : bufferAvailableListeners) {
            if (lsr == listener) {
                return;
            }
        }

        bufferAvailableListeners.add(listener);
    }

    @Override
    public void removeAvailableListener(OnBufferAvailableListener listener) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(LOG_TAG, "removeDetectingBufferListener() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (listener == null) {
            LogDebug.e(LOG_TAG, "removeDetectingBufferListener() error! (listener == null)");
            return;
        }

        // ArrayList.remove drops the first match by equals; a listener that was never added is
        // ignored.
        bufferAvailableListeners.remove(listener);
    }

    @Override
    public int attachBufferListener(OnBufferListener listener) {
        int ret = -1;
        if (listener != null) {
            if (beginBufferUse()) {
                synchronized (detectingLock) {
                    detectingBuffer.type++;
                }
                ret = listener.onBuffer(detectingBuffer);
                synchronized (detectingLock) {
                    detectingBuffer.type--;
                    detectingLock.notify();
                }
                endBufferUse();
            }
        }

        return ret;
    }

    /**
     * Returns an array the caller can refill: the previous pendingBuffer array on success, or data
     * itself when the frame is rejected or the call is off the work thread. The millisecond
     * timestamp must, once scaled, exceed the last pending one, so repeated or out-of-order frames
     * are rejected.
     */
    public byte[] setBuffer2(byte[] data, int width, int height, long timestamp, int cameraId,
                            int deviceRotation, int rotationOffset) {
        do {
            if (getWorkThread() != Thread.currentThread()) {
                break;
            }

            timestamp *= MILLIS_TO_MICROS;
            if (data == null || width <= 0 || height <= 0 || timestamp <= pendingBuffer.timestampUs
                    || (cameraId != CameraInfo.CAMERA_FACING_FRONT && cameraId != CameraInfo.CAMERA_FACING_BACK)) {
                break;
            }

            // On a size change the old array is dropped, and a fresh one of data.length bytes is
            // returned instead.
            if (pendingBuffer.width != width || pendingBuffer.height != height) {
                pendingBuffer.width = width;
                pendingBuffer.height = height;
                pendingBuffer.data = new byte[data.length];
            }
            byte[] outputBuffer = pendingBuffer.data;

            // data is kept by reference, so the caller should write its next frame into the
            // returned array rather than into data.
            pendingBuffer.data = data;
            pendingBuffer.timestampUs = timestamp;
            pendingBuffer.cameraIndex = cameraId;
            pendingBuffer.deviceRotation = deviceRotation;
            pendingBuffer.rotationOffset = rotationOffset;
            LogDebug.i(LOG_TAG, "setBuffer(), width: " + width + ", height: " + height
                    + ", timestamp: " + timestamp + ", camera id: " + cameraId
                    + ", senser orientation: " + deviceRotation
                    + ", display rotation: " + rotationOffset);

            if (surfaceTexture != null) {
                // Latches the newest camera image into the OES texture and stores its transform
                // with this frame, so runOnDraw draws with a matrix that matches that image.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(pendingBuffer.transformMatrix);
            }

            return outputBuffer;
        } while (false);

        return data;
    }

    /**
     * Fails once release has cleared running; each success must be paired with endBufferUse.
     */
    private boolean beginBufferUse() {
        synchronized (stateLock) {
            if (!running) {
                return false;
            }
            pendingBufferCount++;
        }

        return true;
    }

    private void endBufferUse() {
        synchronized (stateLock) {
            pendingBufferCount--;
            // Wakes release, which waits until the count reaches 0.
            stateLock.notify();
        }
    }

    public void setHandsFrameListener(TextureFrameInterface listener) {
        if (getWorkThread() != Thread.currentThread()) {
            return;
        }

        // A null listener stops hands callbacks; like the other setters here, the call is ignored
        // off the work thread.
        handsFrameListener = listener;
    }

    public void setFaceFrameListener(TextureFrameInterface listener) {
        if (getWorkThread() != Thread.currentThread()) {
            return;
        }

        faceFrameListener = listener;
    }

    public void suspendFramebuffers() {
        if (getWorkThread() != Thread.currentThread()) {
            return;
        }

        framebuffers.releaseFrontFrames();
    }

    public void resumeFramebuffers() {
        if (getWorkThread() != Thread.currentThread()) {
            return;
        }

        framebuffers.releaseBackFrames();
    }
}
