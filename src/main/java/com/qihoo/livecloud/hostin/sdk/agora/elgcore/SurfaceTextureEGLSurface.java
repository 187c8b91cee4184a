/*
 * Runs a dedicated GL thread that owns an EGL context and an external OES texture wrapped in a
 * SurfaceTexture, which is the source that producers write frames into. Each time that
 * SurfaceTexture reports a frame, the thread latches it and draws it onto a window surface and,
 * when one is set, onto a second record surface. Callers on other threads only change fields
 * guarded by the GLThreadManager monitor and then notify it; the GL thread waits on that same
 * monitor and applies every surface change itself, so EGL and GL calls stay on one thread. init
 * must come first: setSurface and setRecordSurface return -1, and the other calls do nothing,
 * until it has run. release stops the thread and blocks until it has torn everything down.
 */
package com.qihoo.livecloud.hostin.sdk.agora.elgcore;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.hw.gles.EglCoreProxy;
import com.qihoo.livecloud.hostin.utils.HostinLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SurfaceTextureEGLSurface implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "SurfaceSwap";

    private GLThread mGLThread;
    private final GLThreadManager mGLThreadManager = new GLThreadManager();
    private SurfaceTextureListener mListener;

    /**
     * Callbacks to the owner. onSurfaceTextureCreated and onSurfaceTextureDestroyed run on the GL
     * thread and hand out the source SurfaceTexture. onDrawFrame runs only when a record surface
     * exists, after drawing to it and before its swap.
     */
    public static interface SurfaceTextureListener {
        public void onFirstFrameAvailable();
        public void onSurfaceTextureCreated(SurfaceTexture st);
        public void onSurfaceTextureDestroyed(SurfaceTexture st);
        public void onDrawFrame();
    }

    /**
     * Optional hook for custom shading. A shader id above zero returned from onCreateShader
     * replaces the built-in one; the render listener then deletes that shader and performs the
     * draw in onDraw. The constants name the attributes and uniforms that the built-in path binds.
     */
    public static interface SurfaceTextureRenderListener {
        public static final String FRAGMENT_DEFAULT_SHADER = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES sTexture;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_FragColor = texture2D(sTexture, vTextureCoord);\n}";
        public static final String FRAGMENT_UNIFORM_TEXTURE = "sTexture";
        public static final String VERTEX_DEFAULT_SHADER = "uniform mat4 uTextureMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = aPosition;\n    vTextureCoord = (uTextureMatrix * aTextureCoord).xy;\n}";
        public static final String VERTEX_ATTRIBUTE_POSITION = "aPosition";
        public static final String VERTEX_ATTRIBUTE_TEXTURE_COORD = "aTextureCoord";
        public static final String VERTEX_UNIFORM_TEXTURE_MATRIX = "uTextureMatrix";
        public static final String VERTEX_VARYING_TEXTURE_COORD = "vTextureCoord";

        public void onCreateProgram(int program);
        public void onDraw(int program, FloatBuffer vertexs, FloatBuffer textureCoords, float[] textureTransformMatrix, int textureUnit, int textureTarget, int textureId);
        public void onDeleteProgram(int program);
        public int onCreateShader(int type);
        public void onDeleteShader(int shader);
    }

    /**
     * Returns -1 without starting anything if a thread already exists or listener is null;
     * renderListener may be null, and the built-in shaders are used then.
     */
    public int init(SurfaceTextureListener listener, SurfaceTextureRenderListener renderListener) {
        HostinLogger.d(TAG, "SurfaceTextureEGLSurface init");
        if (mGLThread != null || listener == null) {
            return -1;
        }

        mListener = listener;

        mGLThread = new GLThread();
        mGLThread.setRenderListener(renderListener);
        mGLThread.start();

        return 0;
    }

    public int setSurface(SurfaceTexture surface) {
        if (mGLThread != null) {
            return mGLThread.setSurface(surface);
        }
        return -1;
    }

    public int setRecordSurface(final Object eglRecordSurface) {
        if (mGLThread != null) {
            return mGLThread.setRecordSurface(eglRecordSurface);
        }
        return -1;
    }

    /**
     * Blocks until the GL thread has released its GL objects, surfaces and context, so the
     * instance can then be initialised again.
     */
    public void release() {
        if (mGLThread != null) {
            mGLThread.release();
            mGLThread = null;
        }
        mListener = null;
    }

    public void setSurfaceViewport(int x, int y, int surfaceWidth, int surfaceHeight) {
        if (mGLThread != null) {
            mGLThread.setSurfaceViewport(x, y, surfaceWidth, surfaceHeight);
        }
    }

    public void setFilterValues(float brightness, float contrast, float valueOfSaturation) {
        if (mGLThread != null) {
            mGLThread.setFilterValues(brightness, contrast, valueOfSaturation);
        }
    }

    /**
     * May be called on whichever thread the SurfaceTexture delivers frames on. It only raises the
     * render request; the drawing itself happens on the GL thread.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mGLThread != null) {
            mGLThread.requestRender();
        }
    }

    /**
     * mReadSurfaceTexture is the frame source bound to mTextures[0]; mWriteSurfaceTexture and
     * mRecordSurfaceTexture are the destinations. Every field that other threads touch is read and
     * written under the mGLThreadManager monitor.
     */
    private class GLThread extends Thread {

        private static final int RENDER_VERTEX_SHADER       = 0;
        private static final int RENDER_FRAGMENT_SHADER     = 1;

        private EglCoreProxy mEglCoreProxy;
        private Object mEglSurface;
        private Object mEglRecordSurface;
        private SurfaceTexture mWriteSurfaceTexture;
        private SurfaceTextureRenderListener mRenderListener;
        private int[] mTextures;
        private SurfaceTexture mReadSurfaceTexture;
        private int mProgram;
        /**
         * Index 0 is the vertex shader and index 1 the fragment shader. true means the render
         * listener supplied that shader, so it binds its own inputs and deletes it.
         */
        private boolean[] mRenderFlags = new boolean[2];
        private FloatBuffer mVertexs;
        private FloatBuffer mTexCoords;
        private float[] mTextureMatrix = new float[16];
        private int mWriteSurfaceX;
        private int mWriteSurfaceY;
        private int mWriteSurfaceWidth;
        private int mWriteSurfaceHeight;
        private boolean mShouldExit;
        /**
         * Set to false when run starts and back to true by threadExiting; release waits on this
         * flag.
         */
        private boolean mExited;
        private boolean mRequestRender;
        /**
         * Raised when a different destination replaces an existing one, so the old EGL surface is
         * released before the new one is made.
         */
        private boolean mNeedRecreateEglSurface = false;
        private boolean mNeedRecreateRecordEglSurface = false;
        private Object mRecordSurfaceTexture;
        private boolean mFirstFrameAvailable = false;
        private long mDrawFrameCount = 0;
        private float mBrightnessValue = 0.0f;
        private float mContrastValue = 1.0f;
        private float mSaturationValue = 1.0f;

        GLThread() {
            super();

            mExited = true;

            // 8 floats of 4 bytes each, 32 bytes. Direct memory in native byte order is needed so
            // GL can read the buffer.
            mVertexs = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Corners of the full clip-space square in the order bottom-right, bottom-left,
            // top-right, top-left.
            mVertexs.put(new float[]{1.0f, -1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f});
            mVertexs.position(0);

            mTexCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Texture coordinates for the same four corners: (1,0) bottom-right, (0,0)
            // bottom-left, (1,1) top-right, (0,1) top-left.
            mTexCoords.put(new float[]{1.0f , 0.0f , 0.0f , 0.0f , 1.0f , 1.0f , 0.0f, 1.0f});
            mTexCoords.position(0);
        }

        @Override
        public void run() {
            mExited = false;
            // An interrupt during the monitor wait ends the loop like a normal exit. The finally
            // block always marks the thread exited, which wakes release.
            try {
                guardedRun();
            } catch (InterruptedException e) {
                // fall thru and exit normally
            } finally {
                mGLThreadManager.threadExiting(this);
            }
        }

        private void guardedRun() throws InterruptedException {
            try {
                // The context is created on this thread, so it is current only here.
                mEglCoreProxy = new EglCoreProxy(null, 1);

                while (true) {
                    synchronized (mGLThreadManager) {
                        // The inner loop applies pending surface changes under the lock and leaves
                        // only when a render was requested and a window surface exists; otherwise
                        // it waits for the next notifyAll.
                        while (true) {
                            if (mShouldExit) {
                                return;
                            }

                            // Covers both the first surface and a replacement. GL resources are
                            // set up only after the new surface was made current.
                            if ((mWriteSurfaceTexture != null) &&
                                    ((mEglSurface == null) || mNeedRecreateEglSurface)) {
                                if (createEglSurface()) {
                                    initGLResource();
                                }
                            }

                            // setSurface(null) drops the window surface here; the notify lets
                            // waiters see the change.
                            if (mWriteSurfaceTexture == null) {
                                destroyElgSurface();
                                mGLThreadManager.notifyAll();
                            }

                            if (mRecordSurfaceTexture != null &&
                                    (mEglRecordSurface == null || mNeedRecreateRecordEglSurface)) {
                                // The flag is cleared before the attempt. If creation fails, the
                                // surface stays null and this branch tries again on the next
                                // wake-up.
                                mNeedRecreateRecordEglSurface = false;
                                createRecordEglSurface();
                            }

                            if (mRecordSurfaceTexture == null &&
                                    mEglRecordSurface != null) {
                                destroyElgRecordSurface();
                                mGLThreadManager.notifyAll();
                            }

                            if (mRequestRender && mEglSurface != null) {
                                mRequestRender = false;
                                break;
                            }

                            mGLThreadManager.wait();
                        }
                    }


                    // mEglSurface is created and destroyed only on this thread, so it can be used
                    // here outside the lock.
                    mEglCoreProxy.makeCurrent(mEglSurface);

                    drawEglSurface();

                    int swapResult = mEglCoreProxy.swap(mEglSurface);

                    if (swapResult != 0) {
                        HostinLogger.d(TAG, "SurfaceTextureEGLSurface swap failed");
                    }

                    // The record surface can be removed at any time, so its presence is checked
                    // under the lock. Without one, the loop goes back to waiting.
                    synchronized (mGLThreadManager) {
                        if (mEglRecordSurface == null) {
                            continue;
                        }
                    }

                    mEglCoreProxy.makeCurrent(mEglRecordSurface);

                    // Reuses the frame and transform matrix that drawEglSurface just latched; no
                    // new frame is taken here.
                    drawEglRecordSurface();

                    if (mListener != null) {
                        mListener.onDrawFrame();
                    }

                    mEglCoreProxy.swap(mEglRecordSurface);
                }
            } finally {
                /*
                 * clean-up everything...
                 */

                releaseGLResource();

                // GL objects are released first, while a surface is still current. The surfaces and
                // then the context are torn down after that.
                destroyElgSurface();
                // The same teardown as for the window surface, done before the context is
                // released.
                destroyElgRecordSurface();

                if (mEglCoreProxy != null) {
                    mEglCoreProxy.release();
                    mEglCoreProxy = null;
                }
            }
        }

        /**
         * Called from the owner's thread. It sets the exit flag and wakes the GL thread, then
         * waits on the same monitor until threadExiting marks it exited.
         */
        public void release() {
            synchronized (mGLThreadManager) {
                mShouldExit = true;
                mGLThreadManager.notifyAll();
                while (!mExited) {
                    try {
                        mGLThreadManager.wait();
                    } catch (InterruptedException ie) {
                        // Restores the interrupt status and keeps waiting, so release still
                        // returns only after the GL thread has exited.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        /**
         * A width or height of 0 or less makes drawEglSurface use the whole surface instead.
         */
        public void setSurfaceViewport(int x, int y, int width, int height) {
            synchronized (mGLThreadManager) {
                mWriteSurfaceX = x; mWriteSurfaceY = y;
                mWriteSurfaceWidth = width; mWriteSurfaceHeight = height;
            }
        }

        public void setFilterValues(float brightness, float contrast, float valueOfSaturation) {
            synchronized (mGLThreadManager) {
                mBrightnessValue = brightness;
                mContrastValue = contrast;
                mSaturationValue = valueOfSaturation;
            }
        }

        /**
         * Always returns 0. Passing the same surface again only wakes the thread. A first surface
         * is created because mEglSurface is still null, and null removes the current one.
         */
        public int setSurface(SurfaceTexture surface) {
            if (surface != null) {
                synchronized (mGLThreadManager) {
                    if (mWriteSurfaceTexture != surface) {
                        if (mWriteSurfaceTexture != null) {
                            mNeedRecreateEglSurface = true;
                        }
                        mWriteSurfaceTexture = surface;
                    }
                    mGLThreadManager.notifyAll();
                }
            } else {
                synchronized (mGLThreadManager) {
                    mWriteSurfaceTexture = null;
                    mGLThreadManager.notifyAll();
                }
            }

            return 0;
        }

        public int setRecordSurface(final Object eglRecordSurface) {
            if (eglRecordSurface != null) {
                synchronized (mGLThreadManager) {
                    // The recreate flag is set only when a different surface replaces one already
                    // set; a first surface is created because mEglRecordSurface is null.
                    if (mRecordSurfaceTexture != null && mRecordSurfaceTexture != eglRecordSurface) {
                        mNeedRecreateRecordEglSurface = true;
                    }
                    mRecordSurfaceTexture = eglRecordSurface;
                    mGLThreadManager.notifyAll();
                }
            } else {
                synchronized (mGLThreadManager) {
                    mRecordSurfaceTexture = null;
                    mGLThreadManager.notifyAll();
                }
            }

            return 0;
        }

        public int setRenderListener(SurfaceTextureRenderListener listener) {
            synchronized (mGLThreadManager) {
                mRenderListener = listener;
            }

            return 0;
        }

        /**
         * Only a flag; the GL thread draws once per wake-up, so several frames that arrive before
         * it runs lead to a single draw.
         */
        private void requestRender() {
            synchronized (mGLThreadManager) {
                mRequestRender = true;
                mGLThreadManager.notifyAll();
            }
        }

        private boolean createEglSurface() {
            if (mEglCoreProxy == null) {
                return false;
            }

            if (mWriteSurfaceTexture == null) {
                return false;
            }

            // The old surface is released with nothing current before a new one is made for the
            // same destination.
            if (mEglSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglSurface);
                mEglSurface = null;
            }

            // Creation failures are caught and logged; the validity check below then returns
            // false, and the render loop retries on a later wake-up.
            try {
                mEglSurface = mEglCoreProxy.createWindowSurface(mWriteSurfaceTexture);
            } catch (Throwable e) {
                HostinLogger.d(TAG, "SurfaceTextureEGLSurface mEglCoreProxy.createWindowSurface failed");
            }

            if (mEglSurface == null || !mEglCoreProxy.isValid(mEglSurface)) {
                mEglSurface = null;
                return false;
            }

            // Made current here so initGLResource, which runs next, finds a current context.
            mEglCoreProxy.makeCurrent(mEglSurface);

            // Cleared only on success, so a failed re-creation keeps being retried.
            mNeedRecreateEglSurface = false;

            return true;
        }

        private boolean createRecordEglSurface() {
            if (mEglCoreProxy == null) {
                return false;
            }

            if (mRecordSurfaceTexture == null) {
                return false;
            }

            if (mEglRecordSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglRecordSurface);
                mEglRecordSurface = null;
            }

            try {
                mEglRecordSurface = mEglCoreProxy.createWindowSurface(mRecordSurfaceTexture);
            } catch (Throwable e) {
                HostinLogger.d(TAG, "SurfaceTextureEGLSurface createRecordEglSurface mEglCoreProxy.createWindowSurface failed");
            }

            // Unlike the window surface, this one is not made current here; the render loop does
            // that before drawing to it.
            if (mEglRecordSurface == null || !mEglCoreProxy.isValid(mEglRecordSurface)) {
                mEglRecordSurface = null;
                return false;
            }

            return true;
        }

        private void destroyElgSurface() {
            if (mEglSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglSurface);
                mEglSurface = null;
            }
        }

        private void destroyElgRecordSurface() {
            if (mEglRecordSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglRecordSurface);
                mEglRecordSurface = null;
            }
        }

        /**
         * The texture, source SurfaceTexture and program are built only once and are kept when the
         * window surface is re-created. For a SurfaceTexture that already exists, updateTexImage
         * latches any pending frame instead.
         */
        private boolean initGLResource() {
            if (!EglCoreProxy.haveEGLContext()) {
                return false;
            }

            if (mTextures == null) {
                mTextures = BaseGLRender.genTextures(BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES);
            }

            if (mReadSurfaceTexture == null) {
                mReadSurfaceTexture = new SurfaceTexture(mTextures[0]);
                // Frames from the producer now reach onFrameAvailable, which requests a render.
                mReadSurfaceTexture.setOnFrameAvailableListener(SurfaceTextureEGLSurface.this);
                if (mListener != null) {
                    mListener.onSurfaceTextureCreated(mReadSurfaceTexture);
                }
            } else {
                mReadSurfaceTexture.updateTexImage();
            }

            if (mProgram == 0) {
                mProgram =  GLES20.glCreateProgram();

                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        // The listener gets the program id before any shader is attached.
                        mRenderListener.onCreateProgram(mProgram);
                    }
                }

                int vertexShader = 0;
                int fragmentShader = 0;

                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        vertexShader = mRenderListener.onCreateShader(GLES20.GL_VERTEX_SHADER);
                        fragmentShader = mRenderListener.onCreateShader(GLES20.GL_FRAGMENT_SHADER);
                    }
                }

                // An id of 0 or less, or no listener, falls back to the built-in shader, and the
                // flag records who owns it.
                if (vertexShader <= 0) {
                    vertexShader = BaseGLRender.createShader(GLES20.GL_VERTEX_SHADER, SurfaceTextureEGLSurface.this.mDefaultVertexShader);
                    mRenderFlags[RENDER_VERTEX_SHADER] = false;
                } else {
                    mRenderFlags[RENDER_VERTEX_SHADER] = true;
                }

                if (fragmentShader <= 0) {
                    fragmentShader = BaseGLRender.createShader(GLES20.GL_FRAGMENT_SHADER, SurfaceTextureEGLSurface.this.mDefaultFragmentShader);
                    mRenderFlags[RENDER_FRAGMENT_SHADER] = false;
                } else {
                    mRenderFlags[RENDER_FRAGMENT_SHADER] = true;
                }

                GLES20.glAttachShader(mProgram, vertexShader);
                GLES20.glAttachShader(mProgram, fragmentShader);

                // Shaders can be deleted once linked; the program keeps what it needs.
                GLES20.glLinkProgram(mProgram);

                if (mRenderFlags[RENDER_VERTEX_SHADER]) {
                    synchronized (mGLThreadManager) {
                        if (mRenderListener != null) {
                            mRenderListener.onDeleteShader(vertexShader);
                        }
                    }
                } else {
                    GLES20.glDeleteShader(vertexShader);
                }

                if (mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                    synchronized (mGLThreadManager) {
                        if (mRenderListener != null) {
                            mRenderListener.onDeleteShader(fragmentShader);
                        }
                    }
                } else {
                    GLES20.glDeleteShader(fragmentShader);
                }
            }

            // Drops any render request that arrived while setting up, so the loop waits for the
            // next frame.
            mRequestRender = false;

            return true;
        }

        /**
         * Runs during thread exit. The render listener hears about the program before it is
         * deleted, and the owner hears about the source SurfaceTexture before it is released.
         */
        private void releaseGLResource() {
            mWriteSurfaceTexture = null;

            if (mProgram != 0) {
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onDeleteProgram(mProgram);
                    }
                }
                BaseGLRender.deleteProgram(mProgram);
                mProgram = 0;
            }

            if (mReadSurfaceTexture != null) {
                if (mListener != null) {
                    mListener.onSurfaceTextureDestroyed(mReadSurfaceTexture);
                }
                mReadSurfaceTexture.release();
                mReadSurfaceTexture = null;
            }

            if (mTextures != null) {
                BaseGLRender.deleteTextures(mTextures);
                mTextures = null;
            }
        }

        private void drawEglSurface() {
            int viewX, viewY, viewWidth, viewHeight;
            // Viewport values are copied under the lock so a concurrent setSurfaceViewport cannot
            // mix old and new values.
            synchronized (mGLThreadManager) {
                if (mWriteSurfaceTexture == null) return;
                viewX = mWriteSurfaceX; viewY = mWriteSurfaceY;
                viewWidth = mWriteSurfaceWidth; viewHeight = mWriteSurfaceHeight;
            }

            if (mProgram > 0) {
                // Latches the newest frame into mTextures[0]; the matching transform matrix is
                // read straight after.
                mReadSurfaceTexture.updateTexImage();

                mReadSurfaceTexture.getTransformMatrix(mTextureMatrix);

                BaseGLRender.clear(0.0f, 0.0f, 0.0f, 1.0f);

                if (viewWidth > 0 && viewHeight > 0) {
                    BaseGLRender.viewport(viewX, viewY, viewWidth, viewHeight);
                } else {
                    int width = mEglCoreProxy.getSurfaceWidth(mEglSurface);
                    int height = mEglCoreProxy.getSurfaceHeight(mEglSurface);
                    if (width > 0 && height > 0) {
                        BaseGLRender.viewport(0, 0, width, height);
                    }
                }

                BaseGLRender.useProgram(mProgram);

                drawEglSurfaceWithShader();

                // Fires on the fourth drawn frame: draws with counts 0, 1 and 2 are skipped, and
                // at count 3 the test passes.
                if (!mFirstFrameAvailable && mDrawFrameCount > 2) {
                    mFirstFrameAvailable = true;
                    mListener.onFirstFrameAvailable();
                }

                mDrawFrameCount++;
            }
        }

        private void drawEglRecordSurface() {
            if (mProgram > 0) {
                BaseGLRender.clear(0.0f, 0.0f, 0.0f, 1.0f);

                int width = mEglCoreProxy.getSurfaceWidth(mEglRecordSurface);
                int height = mEglCoreProxy.getSurfaceHeight(mEglRecordSurface);

                // Each side must be above 1 before the viewport is set; otherwise the previous
                // viewport stays.
                if (width > 1 && height > 1) {
                    BaseGLRender.viewport(0, 0, width, height);
                }

                BaseGLRender.useProgram(mProgram);

                drawEglSurfaceWithShader();

                // Stamps the record frame with the current monotonic time before the swap.
                mEglCoreProxy.setPresentationTime(mEglRecordSurface, System.nanoTime());
            }
        }

        private void drawEglSurfaceWithShader() {
            if (mProgram <= 0) return;

            // The built-in vertex shader reads two floats per vertex from each buffer, plus the
            // 4x4 texture transform.
            if (!mRenderFlags[RENDER_VERTEX_SHADER]) {
                BaseGLRender.vertexAttribPointer(mProgram, SurfaceTextureRenderListener.VERTEX_ATTRIBUTE_POSITION, 2, mVertexs);
                BaseGLRender.vertexAttribPointer(mProgram, SurfaceTextureRenderListener.VERTEX_ATTRIBUTE_TEXTURE_COORD, 2, mTexCoords);
                BaseGLRender.uniformMatrix4fv(mProgram, SurfaceTextureRenderListener.VERTEX_UNIFORM_TEXTURE_MATRIX, mTextureMatrix);
            }

            if (!mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                // Binds the source texture to unit 0 and sets the filter uniforms, reading the
                // filter values under the lock because setFilterValues writes them from other
                // threads.
                BaseGLRender.bindTexture(0, BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES, mTextures[0]);
                BaseGLRender.uniformTexture(mProgram, SurfaceTextureRenderListener.FRAGMENT_UNIFORM_TEXTURE, 0);
                synchronized (mGLThreadManager) {
                    BaseGLRender.uniform1f(mProgram, "brightness", mBrightnessValue);
                    BaseGLRender.uniform1f(mProgram, "contrast", mContrastValue);
                    BaseGLRender.uniform1f(mProgram, "saturation", mSaturationValue);
                }
            }

            // If either shader came from the listener, the listener issues the draw. Only with
            // both built-in shaders are the four vertices drawn here.
            if (mRenderFlags[RENDER_VERTEX_SHADER] || mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onDraw(mProgram, mVertexs, mTexCoords, mTextureMatrix, GLES20.GL_TEXTURE0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextures[0]);
                    }
                }
            } else {
                BaseGLRender.drawArrays(false, BaseGLRender.BlendSrcType.BLEND_SRC_ONE, 4);
            }
        }

        public boolean isFirstFrameAvailable() {
            synchronized (mGLThreadManager) {
                return mFirstFrameAvailable;
            }
        }
    }

    /**
     * An empty monitor object. Its synchronized method and every synchronized block in GLThread
     * lock the same instance, which also serves for wait and notifyAll.
     */
    private class GLThreadManager {
        synchronized void threadExiting(GLThread thread) {
            thread.mExited = true;
            notifyAll();
        }
    }

    // Default fragment shader with brightness, contrast and saturation filtering
    private String mDefaultFragmentShader =
            "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nuniform float brightness;\nuniform float contrast;\nuniform float saturation;\nconst mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\nvoid main() {\n    vec4 textureColor = texture2D(sTexture, vTextureCoord);\n    vec4 brightnessColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n    vec4 contrastColor = vec4(((brightnessColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), brightnessColor.w);\n    float luminance = dot(contrastColor.rgb, luminanceWeighting);\n    vec3 greyScaleColor = vec3(luminance);\n    gl_FragColor = vec4(mix(greyScaleColor, contrastColor.rgb, saturation), contrastColor.w);\n}\n";

    private String mDefaultVertexShader =
            SurfaceTextureRenderListener.VERTEX_DEFAULT_SHADER;

    /**
     * Returns false before init or after release.
     */
    public boolean isFirstFrameAvailable() {
        if (mGLThread != null) {
            return mGLThread.isFirstFrameAvailable();
        }
        return false;
    }
}
