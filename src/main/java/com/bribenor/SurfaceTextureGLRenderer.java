/*
 * Renders frames from one camera-style SurfaceTexture input through a list of render channels onto
 * a screen target, all on a single GL work thread. The same input frames also feed face detectors
 * (RI, FU) and, when enabled, MP hand and face-mesh detectors. init must run first: it sets up the
 * base renderer with an MPEGLManager factory and creates the screen target. After that, source,
 * channel and detector calls act only on the work thread; calls from other threads are run on the
 * spot when the caller is already there, queued to it, or refused with a log. release queues
 * teardown of everything before releasing the base renderer. EGL context loss closes the MP
 * detectors but keeps their open flags, so they reopen when the context comes back.
 */
package com.bribenor;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;

import com.zalnenix.CameraSurfaceBaseSurface;
import com.zalnenix.FUFaceDetector2;
import com.zalnenix.MPDetectors;
import com.zalnenix.MPEGLManager;
import com.zalnenix.MPUtils;
import com.zalnenix.RIFaceDetector;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.cocos2dx.gesture.MTGestureInfo;
import com.nativecore.utils.LogDebug;
import com.alberen.utils.PelnotecDetectCb;
import com.alberen.utils.RenderErrCb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * SurfaceTextureGLRenderer 创建一个{@link android.graphics.SurfaceTexture SurfaceTexture}输出渲染后的数据。
 * <p>
 * - {@link #init(Context, int, BaseGLThread.BaseGLThreadListener, boolean) init()} 初始化渲染器，创建输出的SurfaceTexture;<br>
 * - {@link #release() release()} 销毁渲染器，释放资源;<br>
 * <br>
 * - {@link #setFrameRate(int) setFrameRate()} 设置渲染器帧率;<br>
 * <br>
 * - {@link #createSourceSurface(boolean, SourceSurfaceListener) createSourceSurface()} 创建主要的<b>SurfaceTexture</b>渲染输入源;<br>
 * - {@link #destroySourceSurface() destroySourceSurface()} 销毁主要的<b>SurfaceTexture</b>渲染输入源;<br>
 * - {@link #setSourceSurfaceSize(int, int) setSourceSurfaceSize()} 设置主要的<b>SurfaceTexture</b>大小;<br>
 * - {@link #setSourceSurfaceNeedDraw(boolean) setSourceSurfaceNeedDraw()} 设置主要的<b>SurfaceTexture</b>是否需要渲染;<br>
 * <br>
 * - {@link SurfaceTextureGLRenderer#addBaseRender(SourceBaseSurface, BaseSurface) addBaseRender()} 添加渲染通道，通过指定绑定的渲染输入源（{@link SourceBaseSurface SourceBaseSurface}）以及渲染输出目标
 *({@link BaseSurface BaseSurface})；<br>
 * - {@link #addRenderManagerBaseRender(SourceBaseSurface, BaseSurface, RenderErrCb, Context, int, int, int, String, PelnotecDetectCb)
 * addRenderManagerBaseRender()} 添加渲染通道，通过指定绑定的渲染输入源（{@link SourceBaseSurface SourceBaseSurface}）以及渲染输出目标
 *（{@link BaseSurface BaseSurface}）；<br>
 * - {@link SurfaceTextureGLRenderer#releaseRenderManagerBaseRender(RenderManagerBaseRender) releaseRenderManagerBaseRender()} 删除渲染通道;<br>
 * <br>
 * - {@link SurfaceTextureGLRenderer#setSourceBuffer(byte[], int, int, long, int, int, int) setSourceBuffer()} 设置外部获取的视频数据;<br>
 * <br>
 * - {@link #getTargetBaseSurface() getTargetBaseSurface()} 获取渲染器输出渲染结果的Surface;<br>
 * - {@link #setTargetSurface(Object) setTargetSurface()} 设置输出结果的Surface;<br>
 * - {@link #setTargetSurfaceSize(int, int) setTargetSurfaceSize()} 设置输出结果Surface的大小;<br>
 */
public class SurfaceTextureGLRenderer extends BaseGLRenderer {
    private static final String TAG = "BaseRender.SurfaceTextureGLRenderer";
    private WeakReference<Context> mWeakContext;
    private long mNativeContext;
    private int mFrameRate;
    private CameraSurfaceBaseSurface mSourceSurface;
    /**
     * Each detector is created once with the renderer and kept for its whole life. Open and close
     * only init or release their internals, so frame listeners can stay attached to the same
     * objects.
     */
    private final RIFaceDetector mRIFaceDetector = new RIFaceDetector();
    private final FUFaceDetector2 mFUFaceDetector = new FUFaceDetector2();
    private final MPDetectors mMPDetectors = new MPDetectors(3);
    /**
     * Render channels made by addRenderManagerBaseRender, kept so that a source surface created
     * later can register each of them as a frame listener, and so release can free any that are
     * still open.
     */
    private final ArrayList<RenderManagerBaseRender> mRenderManagerBaseRenderQueue = new ArrayList<>();
    private Object mTarget;
    private boolean mSupportMediaPipe;
    /**
     * These flags are true only while the user wants the MP detector open. onCreateEglContext
     * reads them to reopen detectors after the EGL context is rebuilt.
     */
    private boolean mMPHandsDetecting;
    private boolean mMPFaceMeshDetecting;

    /**
     * 初始化OpenGL渲染器
     *
     * @param context  上下文
     * @param frameRate EGLContext线程渲染帧率
     * @param listener EGLContext线程监听器
     * @return 0 表示成功；负数表示失败
     */
    public int init(Context context, int frameRate, final BaseGLThread.BaseGLThreadListener listener) {
        // Same as the four-argument init with MediaPipe support turned on.
        return init(context, frameRate, listener, true);
    }

    /**
     * 初始化OpenGL渲染器
     *
     * @param context  上下文
     * @param frameRate EGLContext线程渲染帧率
     * @param listener EGLContext线程监听器
     * @param bSupportMediaPipe 是否支持MediaPipe
     * @return 0 表示成功；负数表示失败
     */
    public int init(Context context, int frameRate, final BaseGLThread.BaseGLThreadListener listener, boolean bSupportMediaPipe) {
        if (null == context) {
            LogDebug.e(TAG, "init() error! (context == null)");
            return -1;
        }
        
        // The factory wraps each EGL context in an MPEGLManager. A failure here returns -1 before
        // any field is set.
        if (super.init(true, listener, (eglCtx, flags) -> new MPEGLManager(eglCtx)) < 0)
            return -1;

        mSupportMediaPipe = bSupportMediaPipe;
        mWeakContext = new WeakReference<>(context);
        // The rate is normalised by the base class before it is stored. The same stored value is
        // then given to the screen target and to every source surface.
        mFrameRate = getFrameRate(frameRate);
        // The native context is read only when MediaPipe is supported, and 0 means no MP context.
        // The null check on mTarget just below reads this block's result, so it relies on the
        // block having run by the time this call returns.
        this.syncQueueEvent(() -> {
            if (mSupportMediaPipe)
                mNativeContext = this.getNativeContext();
            else
                mNativeContext = 0;
            mTarget = newScreenSurface(mFrameRate, null);
        });

        if (null == mTarget) {
            LogDebug.e(TAG, "init() error! (mTarget == null)");
            return -1;
        }

        return 0;
    }

    @Override
    public void release() {
        // Teardown goes to the work thread ahead of super.release(), so detectors, the source
        // surface, the screen target and the channels are freed while that thread is still
        // running. Closing detectors first detaches them before the source they listen to is
        // destroyed.
        this.queueEvent(() -> {
            closeMPFaceMesh();
            closeMPHands();
            closeFUFaceDetection();
            closeRIFaceDetection();
            destroySourceSurface();
            if (null != mTarget) {
                releaseScreenSurface(mTarget);
                mTarget = null;
            }
            // Takes channels off the front until the list is empty and releases each one, so none
            // stays in the queue after release.
            while (mRenderManagerBaseRenderQueue.size() > 0)
                mRenderManagerBaseRenderQueue.remove(0).release();
            mNativeContext = 0;
            mWeakContext = null;
        });

        super.release();
    }

    @Override
    public int onCreateEglContext() {
        if(super.onCreateEglContext() < 0)
            return -1;
            
        // A new EGL context means a new native context. Only detectors whose open flag is still
        // set are reopened against it, which restores the state that onDestroyEglContext kept.
        this.queueEvent(() -> {
            if (mSupportMediaPipe) {
                mNativeContext = this.getNativeContext();
                if(mMPHandsDetecting)
                    mMPDetectors.openHands(mWeakContext.get(), mNativeContext);
                if(mMPFaceMeshDetecting)
                    mMPDetectors.openFaceMesh(mWeakContext.get(), mNativeContext);
            }
        });

        return 0;
    }

    @Override
    public void onDestroyEglContext() {
        // Closes the MP detectors but leaves mMPHandsDetecting and mMPFaceMeshDetecting as they
        // are. This is what lets onCreateEglContext reopen them later.
        this.queueEvent(() -> {
            closeMPHandsInternal();
            closeMPFaceMeshInternal();
            mNativeContext = 0;
        });

        super.onDestroyEglContext();
    }

    /**
     * 渲染器渲染帧率
     */
    public void setFrameRate(int frameRate) {
        // Stores the normalised rate, then applies it to the screen target and, if there is one,
        // to the source surface, so both stay at the same rate.
        Runnable runnable = () -> {
            mFrameRate = getFrameRate(frameRate);
            this.setScreenSurfaceFrameRate(mTarget, mFrameRate);
            if (null != mSourceSurface)
                mSourceSurface.setFrameRate(mFrameRate);
        };

        // Runs at once on the work thread. From any other thread it is queued, so the new rate
        // takes effect later.
        if (this.getWorkThread() == Thread.currentThread())
            runnable.run();
        else
            this.queueEvent(runnable);
    }

    /**
     * 创建拥有SurfaceTexture类型渲染输出源
     */
    public int createSourceSurface(boolean bNeedDrawing, SourceSurfaceListener listener) {
        // Must run on the work thread. Off-thread calls, or a null listener, return -1 without
        // touching the current source.
        if (this.getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "createSourceSurface() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        if (null == listener) {
            LogDebug.e(TAG, "createSourceSurface() error! (listener == null)");
            return -1;
        }
        // Only one main source exists at a time. A second call tears the old one down fully before
        // building the new one.
        if (null != mSourceSurface) {
            destroySourceSurface();
        }

        mSourceSurface = new CameraSurfaceBaseSurface();
        // Only the created and destroyed callbacks reach the caller's listener. The
        // frame-available and updating events are handled inside this class and ignored here.
        mSourceSurface.startRendering(bNeedDrawing, mFrameRate, new SurfaceTextureBaseSurface.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                listener.onSurfaceTextureCreated(surfaceTexture);
            }

            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {}

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return listener.onSurfaceTextureDestroyed(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {}
        });

        // Registers the source with the draw loop, then with both face detectors and every channel
        // already queued, so each of them sees every frame.
        this.addRunOnDraw(mSourceSurface);
        mSourceSurface.addAvailableListener(mRIFaceDetector);
        mSourceSurface.addAvailableListener(mFUFaceDetector);
        for (RenderManagerBaseRender baseRender : mRenderManagerBaseRenderQueue)
            mSourceSurface.addAvailableListener(baseRender);

        // Gives the MP detectors their frame sinks. Frames reach them even while the detectors are
        // closed, and open/close only changes what the detectors do with those frames.
        mSourceSurface.setHandsFrameListener(mMPDetectors.getHandsTextureFrame());
        mSourceSurface.setFaceFrameListener(mMPDetectors.getFaceMeshTextureFrame());
        
        return 0;
    }

    /**
     * 销毁已存在的渲染输出源
     */
    public void destroySourceSurface() {
        // Does nothing off the work thread or when there is no source, and gives no error. The
        // steps undo createSourceSurface's registrations before the surface is released.
        if (this.getWorkThread() == Thread.currentThread() && null != mSourceSurface) {
            mSourceSurface.setHandsFrameListener((MPUtils.TextureFrameInterface)null);
            mSourceSurface.setFaceFrameListener((MPUtils.TextureFrameInterface)null);
            mSourceSurface.removeAvailableListener(mFUFaceDetector);
            mSourceSurface.removeAvailableListener(mRIFaceDetector);
            for (RenderManagerBaseRender baseRender : mRenderManagerBaseRenderQueue)
                mSourceSurface.removeAvailableListener(baseRender);
            this.removeRunOnDraw(mSourceSurface);
            this.releaseBaseSurface(mSourceSurface);
            mSourceSurface = null;
        }
    }

    /**
     * 设置大小
     */
    public void setSourceSurfaceSize(int width, int height) {
        if (this.getWorkThread() == Thread.currentThread() && null != mSourceSurface)
            mSourceSurface.setSurfaceSize(width, height);
    }

    /**
     * Silently ignored off the work thread or when no source exists.
     */
    public void setSourceSurfaceNeedDraw(boolean bNeedDraw) {
        if (this.getWorkThread() == Thread.currentThread() && null != mSourceSurface)
            mSourceSurface.setNeedDrawing2(bNeedDraw);
    }

    /**
     * 添加渲染通道
     */
    public BaseRender addBaseRender(SourceBaseSurface sourceBaseSurface, BaseSurface targetBaseSurface) {
        return addBaseRender(sourceBaseSurface, null, targetBaseSurface);
    }

    /**
     * Returns null off the work thread. A null source falls back to the main source surface (which
     * may itself be null), and a null target falls back to the screen surface.
     */
    public BaseRender addBaseRender(SourceBaseSurface sourceBaseSurface, BaseRender baseRender, BaseSurface targetBaseSurface) {
        if (this.getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "addBaseRender() error! (getWorkThread() != Thread.currentThread())");
            return null;
        }
        return addBaseRender((null == sourceBaseSurface) ? mSourceSurface : sourceBaseSurface, baseRender,
                (null == targetBaseSurface) ? this.getTargetBaseSurface() : targetBaseSurface, false);
    }
    
    public RenderManagerBaseRender addRenderManagerBaseRender(SourceBaseSurface sourceBaseSurface, BaseSurface targetBaseSurface,
                                                              RenderErrCb err, Context context, int threadId, int file_type, int render_type,
                                                              String path_url, PelnotecDetectCb pelnotecDetectCb) {
        if (this.getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "addRenderManagerBaseRender() error! (getWorkThread() != Thread.currentThread())");
            return null;
        }
        // The channel gets a face supplier bound to face index 0 through getRIFace, and the RI
        // detector's max face count as read now; changes to that count later are not passed on.
        RenderManagerBaseRender baseRender = (RenderManagerBaseRender) this.addBaseRender(sourceBaseSurface, 
                new RenderManagerBaseRender(err, context, threadId, file_type, render_type, (facesInfo) -> getRIFace(0, facesInfo), this.getRIfaceScale(), path_url, pelnotecDetectCb),
                targetBaseSurface);
        // Only a channel that was added is queued and registered. If the base addBaseRender
        // returns null, so does this method, and nothing is recorded.
        if (null != baseRender) {
            mRenderManagerBaseRenderQueue.add(baseRender);
            if (null != mSourceSurface)
                mSourceSurface.addAvailableListener(baseRender);
            // For render_type 90 or 270 the threadId and file_type values swap places in the
            // viewport's last two arguments; any other value keeps them in order.
            if(render_type == 90 || render_type == 270)
                baseRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, file_type, threadId);
            else
                baseRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, threadId, file_type);
        }
        
        return baseRender;
    }

    public void releaseRenderManagerBaseRender(RenderManagerBaseRender baseRender) {
        if (this.getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "releaseRenderManagerBaseRender() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        // The channel must also belong to the current thread. A channel from another renderer
        // thread, or a null one, is refused with a log.
        if (null == baseRender || baseRender.getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "releaseRenderManagerBaseRender(BaseSurface) error! (baseRender == null || baseRender.getWorkThread() != Thread.currentThread())");
            return;
        }
        
        // The listener is removed before the channel is released, so the source surface does not
        // hand a frame to a released channel.
        if (null != mSourceSurface)
            mSourceSurface.removeAvailableListener(baseRender);
        mRenderManagerBaseRenderQueue.remove(baseRender);
        baseRender.release();
    }

    /**
     * 设置渲染输出源buffer数据
     *
     * @param data       视频数据
     * @param width      视频数据宽
     * @param height     视频数据高
     * @param timestamp  时间戳
     * @param format     视频数据格式
     * @param handOffset 手掌数据偏移量 mediapipe
     * @param facemesh3DOffset facemesh数据偏移量 mediapipe
     * @return 输入源处理后返回的数据；没有输入源时直接返回data
     */
    public byte[] setSourceBuffer(byte[] data, int width, int height, long timestamp, int format, int handOffset, int facemesh3DOffset) {
        if (this.getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setSourceBuffer() error! (getWorkThread() != Thread.currentThread())");
            return data;
        }
        // With no source surface the caller's array comes back as it was. Otherwise the source's
        // setBuffer2 result, which may be a different array, is returned.
        return (null == mSourceSurface) ? data : mSourceSurface.setBuffer2(data, width, height, timestamp, format, handOffset, facemesh3DOffset);
    }

    /**
     * 获取渲染器输出源
     */
    public BaseSurface getTargetBaseSurface() {
        // Each target getter and setter passes mTarget back to the base class, which resolves it
        // into the screen surface.
        return this.getScreenBaseSurface(mTarget);
    }

    /**
     * 设置渲染器输出源
     */
    public void setTargetSurface(Object surface) {
        this.setScreenSurface(mTarget, surface);
    }

    /**
     * 设置渲染器输出源大小
     */
    public void setTargetSurfaceSize(int width, int height) {
        this.setScreenSurfaceSize(mTarget, width, height);
    }

    /**
     * 打开RI实时人脸检测模块
     */
    public int openRIFaceDetection(String path3dm) {
        // The only check is that a work thread exists. The detector init then runs on that thread,
        // now or queued.
        if (null == this.getWorkThread()) {
            LogDebug.e(TAG, "openRIFaceDetection() error! (getWorkThread() == null)");
            return -1;
        }
        // A return of 0 only means the work ran or was queued. Failures inside init are not
        // reported here.
        final Runnable run = () -> mRIFaceDetector.init(path3dm, true);

        if (this.getWorkThread() == Thread.currentThread()) {
            run.run();
        } else {
            this.queueEvent(run);
        }

        return 0;
    }

    public void closeRIFaceDetection() {
        if (null == this.getWorkThread()) {
            LogDebug.e(TAG, "closeRIFaceDetection() error! (getWorkThread() == null)");
            return;
        }

        final Runnable run = mRIFaceDetector::release;
        // 若当前线程处于资源线程直接执行该方法
        if (this.getWorkThread() == Thread.currentThread()) {
            run.run();
        } else {
            this.queueEvent(run);
        }
    }

    public void resetRIFaceDetection() {
        if (null == this.getWorkThread()) {
            LogDebug.e(TAG, "resetRIFaceDetection() error! (getWorkThread() == null)");
            return;
        }

        final Runnable run = mRIFaceDetector::clearFaces;

        // 若当前线程处于资源线程直接执行该方法
        if (this.getWorkThread() == Thread.currentThread()) {
            run.run();
        } else {
            this.queueEvent(run);
        }
    }

    /**
     * Returns the RI detector's max face count. addRenderManagerBaseRender also hands this value
     * to each new channel.
     */
    public int getRIfaceScale() {
        return mRIFaceDetector.getMaxFaceCount();
    }

    /**
     * 获取人脸信息
     *
     * @param faceInfo 输出人脸信息
     */
    public int getRIFacesInfo(long renderTime, FaceUBaseSurface.FaceUFaceInfo[] faceInfo) {
        return getRIFacesInfo(renderTime, faceInfo, false);
    }

    /**
     * Fails with -1 when the array or any entry or its point array is null, and checks all entries
     * before any detector call.
     */
    public int getRIFacesInfo(long renderTime, FaceUBaseSurface.FaceUFaceInfo[] facesInfo, boolean modifyInfo) {
        if (null == facesInfo) {
            LogDebug.e(TAG, "getRIFacesInfo() error! (facesInfo == null)");
            return -1;
        }
        for (FaceUBaseSurface.FaceUFaceInfo faceInfo : facesInfo) {
            if (null == faceInfo || null == faceInfo.mFacePoints) {
                LogDebug.e(TAG, "getRIFacesInfo() error! (faceInfo(: facesInfo) == null || faceInfo.mFacePoints == null)");
                return -1;
            }
        }
        // A negative time means "the frame being drawn": it becomes the source's rendering
        // timestamp, but only on the work thread with a source. Otherwise the negative value goes
        // to the detector as it is.
        long renderTimeStamp = renderTime;
        if (renderTime < 0 && (null != mSourceSurface && Thread.currentThread() == this.getWorkThread()))
            renderTimeStamp = mSourceSurface.getRenderingTimestamp2();
        return mRIFaceDetector.getFaceInfo(renderTimeStamp, facesInfo, modifyInfo);
    }

    /**
     * 获取人脸landmarks点
     *
     * @param faceIndex  输入人脸索引
     * @param facePoints 输出faceIndex对应索引的人脸的点
     * @return 返回值为真表示获取数据成功
     */
    public boolean getRIFace(int faceIndex, PointF[] facePoints) {
        // Always starts at -1 and swaps in the source's rendering timestamp under the same
        // conditions as getRIFacesInfo. Channels created by addRenderManagerBaseRender call this
        // with faceIndex 0.
        long renderTimeStamp = -1;
        if (null != mSourceSurface && Thread.currentThread() == this.getWorkThread())
            renderTimeStamp = mSourceSurface.getRenderingTimestamp2();
        return mRIFaceDetector.getFace(renderTimeStamp, faceIndex, facePoints);
    }

    /**
     * 获取手势识别数据
     *
     * @param signal 是否水平镜像x坐标
     * @return 手势json数据 {@link com.welsatix.cocos2dx.gesture.MTGestureInfo MTGestureInfo}
     */
    public String getMPGesture(boolean signal) {
        // Each landmark takes three floats, so landmark n's x and y sit at indices 3n and 3n+1.
        // Index 24 and 25 are x and y of landmark 8; 12 and 13 are x and y of landmark 4.
        final float[] FloatType = new float[3];

        MPUtils.LandmarksInterface landmarksInterface = this.getHandsLandmarksInterface();
        float[] landmarks = new float[landmarksInterface.getLandmarksSize() * FloatType.length];
        // Time -1 lets the hands wrapper resolve the current rendering timestamp. Only bits 4 to
        // 11 of the returned handedness value (mask 0xFF0) pick the case below.
        int handedness = landmarksInterface.getLandmarks(-1, landmarks, null, 2);
        float x, y;
        int type = 0;

        // For example, with handedness 0x1D3 the masked value is 0x1D0, which matches no case, so
        // the method returns null. With 0x0D5 the masked value is 0xD0, which gives type 2.
        switch (handedness & 0xFF0) {
            case 0x10:
                type = 12;
                x = landmarks[24];
                // y is flipped into 1 - y. For example landmarks[24]=0.3 and landmarks[25]=0.6
                // give x=0.3, y=0.4.
                y = 1 - landmarks[25];
                break;

            case 0xd0:
                type = 2;
                // Uses the midpoint of landmarks 4 and 8. For example x values 0.2 and 0.4 give
                // x=0.3, and y values 0.5 and 0.7 give y=1-0.6=0.4.
                x = (landmarks[12]+ landmarks[24]) / 2;
                y = 1 - (landmarks[13] + landmarks[25]) / 2;
                break;

            case 0xe0:
            case 0x110:
                type = 1;
                x = (landmarks[12]+ landmarks[24]) / 2;
                y = 1 - (landmarks[13] + landmarks[25]) / 2;
                break;

            default:
                x = y = 0;
                break;
        }

        // Any masked value without a case leaves type at 0, and the method returns null instead of
        // JSON.
        if (0 == type)
            return null;
        MTGestureInfo gestureInfo = new MTGestureInfo();
        // When signal is true, x is mirrored as 1 - x: 0.3 becomes 0.7. y is never mirrored.
        gestureInfo.gestures.add(new MTGestureInfo.GesturesBean(type, signal ? 1 - x : x, y));
        return MTJSONUtils.toJson(gestureInfo);
    }

    /**
     * 开启FU人脸识别
     *
     * @param enableEnhancedMode 识别模式参数
     * @param maxFacesToTrack    识别参数
     * @param needVerifyAuth     是否需要鉴权
     * @param authInfo           输入鉴权信息
     * @param base64Auth         输入鉴权数据
     */
    public int openFUFaceDetection(int enableEnhancedMode, int maxFacesToTrack, boolean needVerifyAuth, String authInfo, byte[] base64Auth) {
        if (null == this.getWorkThread()) {
            LogDebug.e(TAG, "openFUFaceDetection() error! (getWorkThread() == null)");
            return -1;
        }
        // The context comes from the weak reference when the queued task runs, not when this
        // method is called.
        final Runnable run = () -> mFUFaceDetector.init4(mWeakContext.get(), enableEnhancedMode, maxFacesToTrack, needVerifyAuth,
                authInfo, base64Auth);

        if (this.getWorkThread() == Thread.currentThread()) {
            run.run();
        } else {
            this.queueEvent(run);
        }

        return 0;
    }

    /**
     * 关闭FU识别
     */
    public void closeFUFaceDetection() {
        if (null == this.getWorkThread()) {
            LogDebug.e(TAG, "closeFUFaceDetection() error! (getWorkThread() == null)");
            return;
        }

        final Runnable run = mFUFaceDetector::release;

        // 若当前线程处于资源线程直接执行该方法
        if (this.getWorkThread() == Thread.currentThread()) {
            run.run();
        } else {
            this.queueEvent(run);
        }
    }

    /**
     * 获取fu序列化数据
     *
     * @return json数据
     */
    public String getFUFace() {
        // Time -1 and false are passed straight to the FU detector, whose output is returned
        // unchanged.
        return mFUFaceDetector.getFaceInfoSerial(-1, false);
    }

    /**
     * 打开手势识别
     *
     * @param path3dm 资源文件路径
     */
    public int openMPHands(String path3dm) {
        // Refused when there is no work thread or when init turned MediaPipe support off.
        if (null == this.getWorkThread() || !mSupportMediaPipe) {
            LogDebug.e(TAG, "openMPHands() error! (getWorkThread() == null || !mSupportMediaPipe)");
            return -1;
        }

        // The open flag is set only after the asset setup succeeds. A failure here is just logged,
        // and the method has already returned 0.
        Runnable run = () -> {
            Context context = mWeakContext.get();
            if (!MPUtils.initAssets(context, path3dm)) {
                LogDebug.e(TAG, "openMPHands() error!(!MPUtils.initializeNativeAssetManager())");
                return;
            }
            mMPHandsDetecting = true;
            // Uses mNativeContext as it is at run time. Once the EGL context is rebuilt,
            // onCreateEglContext opens the detector again with the new value.
            mMPDetectors.openHands(context, mNativeContext);
        };

        if (this.getWorkThread() == Thread.currentThread()) {
            run.run();
        } else {
            this.queueEvent(run);
        }

        return 0;
    }
    
    public void closeMPHands() {
        if (null == this.getWorkThread()) {
            LogDebug.e(TAG, "closeMPHands() error! (getWorkThread() == null)");
            return;
        }

        // Clears the flag as well, unlike the EGL-loss path, so the hands detector is not reopened
        // on the next context.
        Runnable run = () -> {
            this.closeMPHandsInternal();
            mMPHandsDetecting = false;
        };
        
        if (this.getWorkThread() == Thread.currentThread()) {
            run.run();
        } else {
            this.queueEvent(run);
        }
    }
    
    /**
     * After closing the detector, the source surface's framebuffers are suspended.
     */
    private void closeMPHandsInternal() {
        mMPDetectors.closeHands();
        if(null != mSourceSurface)
            mSourceSurface.suspendFramebuffers();
    }

    /**
     * mMPDetectors is declared earlier in the class, so it is already built when this field's
     * initializer reads it. Negative render times are swapped for the current source timestamp, as
     * in getRIFacesInfo.
     */
    private final MPUtils.LandmarksInterface mHandsLandmarksInterface = new MPUtils.LandmarksInterface() {
        final MPUtils.LandmarksInterface mHandsLandmarksInterface = mMPDetectors.getFaceLandmarks();

        @Override
        public int getLandmarksSize() {
            return mHandsLandmarksInterface.getLandmarksSize();
        }

        @Override
        public int getLandmarks(long renderTime, float[] metrics, float[] screens, int flags) {
            long renderTimeStamp = renderTime;
            if (renderTime < 0 && (null != mSourceSurface && Thread.currentThread() == getWorkThread()))
                renderTimeStamp = mSourceSurface.getRenderingTimestamp2();
            return mHandsLandmarksInterface.getLandmarks(renderTimeStamp, metrics, screens, flags);
        }
    };

    /**
     * getMPGesture reads hand landmarks through this wrapper.
     */
    public MPUtils.LandmarksInterface getHandsLandmarksInterface() {
        return mHandsLandmarksInterface;
    }

    /**
     * 打开3D人脸检测
     *
     * @param assets assets 目录下文件的路径
     */
    public int openMPFaceMesh(String assets) {
        // Same rules as openMPHands: it needs a work thread and MediaPipe support, sets the flag
        // only after the assets load, and returns 0 once the work has run or been queued.
        if (null == this.getWorkThread() || !mSupportMediaPipe) {
            LogDebug.e(TAG, "openMPFaceMesh() error! (getWorkThread() == null)");
            return -1;
        }

        Runnable run = () -> {
            Context context = mWeakContext.get();
            if (!MPUtils.initAssets(context, assets)) {
                LogDebug.e(TAG, "openMPFaceMesh() error!(!MPUtils.initializeNativeAssetManager())");
                return;
            }
            mMPFaceMeshDetecting = true;
            mMPDetectors.openFaceMesh(context, mNativeContext);
        };

        if (this.getWorkThread() == Thread.currentThread()) {
            run.run();
        } else {
            this.queueEvent(run);
        }

        return 0;
    }

    /**
     * 关闭人脸3D面网格数据识别
     */
    public void closeMPFaceMesh() {
        if (null == this.getWorkThread()) {
            LogDebug.e(TAG, "closeMPFaceMesh() error! (getWorkThread() == null)");
            return;
        }

        // Clears the open flag so that the face mesh is not reopened when the EGL context is
        // rebuilt.
        final Runnable run = () -> {
            closeMPFaceMeshInternal();
            mMPFaceMeshDetecting = false;
        };

        // 若当前线程处于资源线程直接执行该方法
        if (this.getWorkThread() == Thread.currentThread()) {
            run.run();
        } else {
            this.queueEvent(run);
        }
    }

    /**
     * Closing face mesh resumes the source's framebuffers, while closeMPHandsInternal suspends
     * them.
     */
    private void closeMPFaceMeshInternal() {
        mMPDetectors.closeFaceMesh();
        if(null != mSourceSurface)
            mSourceSurface.resumeFramebuffers();
    }

    /**
     * Like the hands wrapper, it resolves negative render times on the work thread and passes
     * everything else straight to the interface it wraps.
     */
    private final MPUtils.LandmarksInterface mFaceMeshLandmarksInterface = new MPUtils.LandmarksInterface() {
        final MPUtils.LandmarksInterface mFaceMeshLandmarksInterface = mMPDetectors.getPoseLandmarks();

        @Override
        public int getLandmarksSize() {
            return mFaceMeshLandmarksInterface.getLandmarksSize();
        }

        @Override
        public int getLandmarks(long renderTime, float[] metrics, float[] screens, int flags) {
            long renderTimeStamp = renderTime;
            if (renderTime < 0 && (null != mSourceSurface && Thread.currentThread() == getWorkThread()))
                renderTimeStamp = mSourceSurface.getRenderingTimestamp2();
            return mFaceMeshLandmarksInterface.getLandmarks(renderTimeStamp, metrics, screens, flags);
        }
    };

    public MPUtils.LandmarksInterface getFaceMeshLandmarksInterface() {
        return mFaceMeshLandmarksInterface;
    }


    /**
     * Caller's view of the main source SurfaceTexture. The boolean from onSurfaceTextureDestroyed
     * is passed back unchanged to the source surface's own listener.
     */
    public interface SourceSurfaceListener {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
    }
}
