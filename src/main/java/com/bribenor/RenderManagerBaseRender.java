/*
 * Draws the source texture to the target surface. When a RenderManager engine exists it renders
 * the frame; otherwise the parent class draws the texture as it is. openRIMakeup or openByteMakeup
 * creates the engine with beauty flag 0 or 1, and closeMakeup or release destroys it. Most public
 * setters check that they run on the work thread and that an engine exists, then pass the call on.
 * A non-zero open status starts a detect thread: onBufferAvailable pushes frames to the engine
 * there, runs detection into a mask buffer, and swaps it into the idle slot under mPelnotecLock,
 * where mTextureInterface.onDetectPelnotec collects it for rendering.
 */
package com.bribenor;

import android.content.Context;

import com.Pelnotec.PelnotecManager;
import com.zalnenix.MPUtils;
import com.nativecore.utils.LogDebug;
import com.alberen.base.RenderManager;
import com.alberen.derive.SurfaceTextureRender;
import com.alberen.utils.EffectParams;
import com.alberen.utils.PelnotecDetectCb;
import com.alberen.utils.FaceDetectCb;
import com.alberen.utils.RenderErrCb;
import com.utils.thread.BaseThreadEx;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

/**
 * 基础渲染类。
 *
 * 通过 RenderManager 对源纹理进行美颜处理并渲染到目标面，
 * 未创建 RenderManager 时直接透传绘制。
 */
public class RenderManagerBaseRender extends SquareTexturesBaseRender implements MPUtils.OnBufferAvailableListener {

    private static final String TAG = "BaseRender.RenderManagerBaseRender";

    // ==================== 配置参数（构造注入）====================

    private final FaceDetectCb mFaceDetectListener;
    /**
     * Both detect callbacks are kept only to be passed to RenderManager.init each time
     * createRenderManager builds a new engine.
     */
    private final PelnotecDetectCb mPelnotecDetectListener;

    // ==================== 相机参数 ====================

    private final int mCameraWidth;
    /**
     * These camera values are fixed for the lifetime of the object, so switching between the two
     * makeup modes builds the new engine with the same size, rotation, face scale and model path.
     */
    private final int mCameraHeight;
    private final int mCameraRotate;
    private final int mFaceScale;
    private final String mPelnotecModelPath;

    // ==================== RenderManager 引用 ====================

    private RenderManager mRenderManager;
    /**
     * Non-null only between open with a non-zero status and destroyPelnotecThread; while it is
     * null, onBufferAvailable ignores incoming frames.
     */
    private BaseThreadEx mPelnotecThread;

    // ==================== 错误回调 ====================

    private final RenderErrCb mRenderErrListener;

    // ==================== Context 弱引用 ====================

    private final WeakReference<Context> mWeakContext;

    // ==================== 渲染状态 ====================

    private int mShaderStyle = -1;
    /**
     * openRIMakeup and openByteMakeup compare against this, so reopening the current mode keeps
     * the existing engine; it is set only after init succeeds.
     */
    private int mBeautyType = -1;   // -1:未创建  0:RIMakeup  1:ByteMakeup

    // ==================== Pelnotec 检测缓存 ====================

    private static class PelnotecMaskBuf {
        /**
         * width and height hold the scaled detect size and start at 0, so the first frame reaching
         * a new buffer always allocates its IntBuffer.
         */
        int width;
        int height;
        /**
         * Set by the detect thread after a successful detection and cleared by the render thread
         * when it takes the buffer, so each mask is handed over at most once.
         */
        boolean vaild;
        PelnotecManager.PelnotecMask pelnotecMask = new PelnotecManager.PelnotecMask();

        /**
         * Drops the array references and clears the flag; destroyPelnotecThread then discards the
         * holder itself.
         */
        void release() {
            if (pelnotecMask != null) {
                pelnotecMask.buf = null;
                pelnotecMask.matrix = null;
            }
            vaild = false;
        }
    }

    /**
     * Three buffers rotate between the detect thread and the render thread. Only the detect thread
     * touches mDetectingPelnotecMask outside mPelnotecLock, and only the render thread touches
     * mRenderingPelnotecMask. mIdlePelnotecMask is the hand-off slot and is only swapped under the lock.
     */
    private PelnotecMaskBuf mDetectingPelnotecMask;
    private PelnotecMaskBuf mIdlePelnotecMask;
    private PelnotecMaskBuf mRenderingPelnotecMask;
    /**
     * Guards only the swaps involving mIdlePelnotecMask and the vaild flag that decides whether a
     * swap happens.
     */
    private final Object mPelnotecLock = new Object();


    /**
     * Only stores configuration; no GL or engine work happens here. The Context is held weakly, so
     * createRenderManager may pass null to setContext if it has been collected.
     */
    protected RenderManagerBaseRender(RenderErrCb renderErrCb,
                                      Context context,
                                      int width, int height, int rotate,
                                      FaceDetectCb faceDetectCb, int faceScale, String pelnotecModelPath,
                                      PelnotecDetectCb pelnotecDetectCb) {
        mRenderErrListener = renderErrCb;
        mWeakContext = new WeakReference<>(context);
        mCameraWidth = width;
        mCameraHeight = height;
        mCameraRotate = rotate;
        mFaceDetectListener = faceDetectCb;
        mFaceScale = faceScale;
        mPelnotecModelPath = pelnotecModelPath;
        mPelnotecDetectListener = pelnotecDetectCb;
    }

    // ==================== 生命周期 ====================

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {

        // 父类的gl资源创建
        if (super.onConfigGLResource(sources) < 0) {
            // A parent failure returns before mShaderStyle is set, so getShaderStyle keeps its
            // previous value.
            return -1;
        }

        // Exactly one source is required because mTextureInterface always reads
        // mSourceBaseSurfaces[0].
        if (sources == null || sources.length != 1) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length != 1)");
            return -1;
        }

        // 判断类型：0 为 OES 纹理，1 为其他纹理
        if (sources[0].getTextureType() == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
            // getShaderStyle hands this value to the engine, which tells it whether the source is
            // an OES texture (0) or another type (1).
            mShaderStyle = 0;
        } else {
            mShaderStyle = 1;
        }

        // 重置美颜类型
        mBeautyType = -1;

        return 0;
    }


    @Override
    public void release() {

        // On any other thread, release only logs and returns, and the engine, detect thread and GL
        // resources all stay allocated.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // The engine and the detect thread are torn down before the parent frees GL resources.
        destroyRenderManager();

        mShaderStyle = -1;

        super.release();
    }

    // ================= 回调 =================

    @Override
    public void onBufferAvailable(MPUtils.DetectingBufferInterface detectingBufferInterface) {


        // Frames that arrive while no detect thread exists are dropped without touching any mask
        // buffer.
        if (mPelnotecThread != null) {
            // The task runs on the detect thread, which makes it the only code that touches
            // mDetectingPelnotecMask outside the lock.
            mPelnotecThread.AsyncQueueClearEvent(0, ()->{

                // Also reached after each swap that brought a still-null idle slot into this
                // position, so the first two successful detections each allocate a fresh buffer.
                // The matrix has 16 floats to match the arraycopy below.
                if (mDetectingPelnotecMask == null) {
                    mDetectingPelnotecMask = new PelnotecMaskBuf();
                    mDetectingPelnotecMask.pelnotecMask = new PelnotecManager.PelnotecMask();
                    mDetectingPelnotecMask.pelnotecMask.matrix = new float[16];
                }
                // 取出待检测的帧数据并送入引擎，失败则放弃本次检测
                if (detectingBufferInterface.attachBufferListener(new MPUtils.OnBufferListener() {
                    @Override
                    public int onBuffer(MPUtils.ImageBuffer buffer) {

                        // Any negative result from attachBufferListener ends the task without
                        // running detection, and the previous idle mask stays in place.
                        if (buffer == null) {
                            return -1;
                        }

                        //------1.拷贝Matrix数据
                        System.arraycopy(buffer.transformMatrix, 0, mDetectingPelnotecMask.pelnotecMask.matrix, 0, 16);

                        //------2.匹配检测图片大小 (若宽高变化)
                        int scale = mRenderManager.getPelnotecScale();
                        // Example: with a 1280x720 buffer and a scale of 4, the mask is 320x180
                        // and gets an IntBuffer of 57600 ints. Integer division truncates, so
                        // 1283x722 gives the same size and no reallocation happens.
                        if (buffer.width / scale != mDetectingPelnotecMask.width || buffer.height / scale != mDetectingPelnotecMask.height) {
                            mDetectingPelnotecMask.width = buffer.width / scale;
                            mDetectingPelnotecMask.height = buffer.height / scale;
                            mDetectingPelnotecMask.pelnotecMask.buf = IntBuffer.allocate(mDetectingPelnotecMask.width * mDetectingPelnotecMask.height);
                        }

                        //------3.将YUV数据存入引擎，用于获取遮罩数据
                        return mRenderManager.push_yuv(buffer.data, buffer.width, buffer.height, MPUtils.getRotationCorrection(buffer), buffer.timestampUs, buffer.transformMatrix);
                    }
                }) < 0) {
                    // Nothing is swapped, so the render thread keeps receiving the last completed
                    // mask.
                    return;
                }

                // 检测成功（返回 0）时更新掩膜
                if (mRenderManager.detectPelnotec(mDetectingPelnotecMask.pelnotecMask.buf, mDetectingPelnotecMask.width, mDetectingPelnotecMask.height)
                        == 0) {

                    // The flag is set and the slots are swapped in one locked step, so
                    // onDetectPelnotec never sees a half-done swap. The detect thread then writes
                    // its next result into the former idle buffer.
                    synchronized (mPelnotecLock) {
                        mDetectingPelnotecMask.vaild = true;
                        // 模型检测完成后，交换mDetectingMask 和 mIdlePelnotecMask，以便渲染流程使用掩膜数据
                        PelnotecMaskBuf t = mDetectingPelnotecMask;
                        mDetectingPelnotecMask = mIdlePelnotecMask;
                        mIdlePelnotecMask = t;
                    }
                }
            });
        }
    }

    // ==================== 自定义接口 ====================

    /**
     * 切换至 RIMakeup 美颜模式。
     * @param beautyModelPath 美颜模型路径
     */
    public int openRIMakeup(String beautyModelPath) {

        // Engine calls are bound to the work thread; from any other thread the call is logged and
        // -1 is returned with no change.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "openRIMakeup() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // Only a mode change rebuilds the engine. Calling again in the current mode returns 0 and
        // does not apply the new beautyModelPath.
        if (mBeautyType != 0) {
            // destroyRenderManager also stops the detect thread and frees the mask buffers, so
            // open must be called again after a mode switch.
            destroyRenderManager();
            if (createRenderManager(0) < 0) {
                return -1;
            }
            // The model path is set after init succeeds, because a failed init leaves
            // mRenderManager null.
            mRenderManager.setBeautyModelPath(beautyModelPath);
        }

        return 0;
    }

    /**
     * 切换至 ByteMakeup 美颜模式。
     * @param beautyModelPath 美颜模型路径
     * @param licDir 授权文件路径
     * @param effectResDir 组合资源路径
     */
    public int openByteMakeup(String beautyModelPath, String licDir, String effectResDir) {

        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "openByteMakeup() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // Same rebuild rule as openRIMakeup. The model, license and composer paths are applied
        // only when a new engine is built.
        if (mBeautyType != 1) {
            destroyRenderManager();
            if (createRenderManager(1) < 0) {
                return -1;
            }
            mRenderManager.setBeautyModelPath(beautyModelPath);
            mRenderManager.setBytedLicensePath(licDir);
            mRenderManager.setBytedComposerPath(effectResDir);
        }

        return 0;
    }


    /**
     * 释放当前美颜引擎（销毁 RenderManager）
     */
    public void closeMakeup() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "closeMakeup() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // With no engine, onDrawTargetSurface falls back to the parent's direct drawing.
        destroyRenderManager();
    }

    /**
     * 打开效果；status 非 0 时启动 Pelnotec 检测线程，为 0 时销毁该线程
     * @param status 状态
     * @param makeupStatus 传给 RenderManager 的参数
     */
    public void open(int status, String makeupStatus) {

        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "open() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // open needs an engine, so it must follow a successful openRIMakeup or openByteMakeup.
        if (mRenderManager == null) {
            LogDebug.e(TAG, "open() error! (mRenderManager == null)");
            return;
        }

        mRenderManager.open(status, makeupStatus);

        // A status of 0 stops the thread and frees all three mask buffers. A non-zero status
        // starts the thread only if none exists, so repeated calls reuse it.
        if (status == 0) {
            destroyPelnotecThread();

        } else if (mPelnotecThread == null) {
            mPelnotecThread = new BaseThreadEx();
            mPelnotecThread.start();
        }
    }

    /**
     * 统一设置所有美颜参数。
     * @param params 效果参数
     */
    public void setEffectParams(EffectParams params) {

        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setEffectParams() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "setEffectParams() error! (mRenderManager == null)");
            return;
        }

        mRenderManager.setEffectParams(params);
    }

    /**
     * 加载初始组合节点列表
     * @param nodes 节点路径列表
     * @see RenderManager#setInitComposerNodes(String[])
     */
    public void setInitComposerNodes(String[] nodes) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setInitComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "setInitComposerNodes() error! (mRenderManager == null)");
            return;
        }

        mRenderManager.setInitComposerNodes(nodes);
    }

    /**
     * 更新初始组合节点参数（key-value 格式）
     * @param key 参数名
     * @param value 参数值
     * @param intensity 强度值
     * @see RenderManager#updateInitComposerNodes(String, String, float)
     */
    public void updateInitComposerNodes(String key, String value, float intensity) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "updateInitComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "updateInitComposerNodes() error! (mRenderManager == null)");
            return;
        }

        mRenderManager.updateInitComposerNodes(key, value, intensity);
    }

    /**
     * 加载组合节点列表
     * @param nodes 节点路径列表
     * @see RenderManager#setComposerNodes(String[])
     */
    public void setComposerNodes(String[] nodes) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "setComposerNodes() error! (mRenderManager == null)");
            return;
        }

        mRenderManager.setComposerNodes(nodes);
    }

    /**
     * 更新组合节点参数（key-value 格式）
     * @param key 参数名
     * @param value 参数值
     * @param intensity 强度值
     * @see RenderManager#updateComposerNodes(String, String, float)
     */
    public void updateComposerNodes(String key, String value, float intensity) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "updateComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "updateComposerNodes() error! (mRenderManager == null)");
            return;
        }

        mRenderManager.updateComposerNodes(key, value, intensity);
    }

    /**
     * 重新加载液化着色器
     * @param liquifyPath 液化效果资源路径
     * @see RenderManager#reloadLiquifyShader(String)
     */
    public void reloadLiquifyShader(String liquifyPath) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "reloadLiquifyShader() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "reloadLiquifyShader() error! (mRenderManager == null)");
            return;
        }

        mRenderManager.reloadLiquifyShader(liquifyPath);
    }

    /**
     * 设置是否开启补光
     * @param enable true=开启
     * @see RenderManager#setFillLight(boolean)
     */
    public void setFillLight(boolean enable) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setFillLight() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "setFillLight() error! (mRenderManager == null)");
            return;
        }

        // 直接委托给 RenderManager
        mRenderManager.setFillLight(enable);
    }

    /**
     * 设置补光强度
     * @param intensity 补光强度
     * @see com.alberen.base.RenderManager#setFillLightLevel(float)
     */
    public void setFillLightLevel(float intensity) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setFillLightLevel() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "setFillLightLevel() error! (mRenderManager == null)");
            return;
        }

        // 直接委托给 RenderManager
        mRenderManager.setFillLightLevel(intensity);
    }

    /**
     * 调节美颜参数
     * @param beautyType 美颜部分类型
     * @param type 参数类型
     * @param progress 对应值的进度
     * @return RenderManager 的返回值；线程不对或未创建 RenderManager 时为 -1
     */
    public int change_param(int beautyType, int type, int progress) {

        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "change_param() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "change_param() error! (mRenderManager == null)");
            return -1;
        }

        // The engine's result is returned unchanged; -1 comes only from the two guards above.
        return mRenderManager.change_param(beautyType, type, progress);
    }

    /**
     * 设置滤镜资源路径
     * @param filterResourcePath 滤镜资源目录路径
     * @see RenderManager#setFilterResourcePath(String)
     */
    public void setFilterResourcePath(String filterResourcePath) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setFilterResourcePath() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "setFilterResourcePath() error! (mRenderManager == null)");
            return;
        }

        mRenderManager.setFilterResourcePath(filterResourcePath);
    }

    /**
     * 更新滤镜强度
     * @param filter 滤镜类型标识
     * @param intensity 滤镜强度
     * @see RenderManager#updateFilterIntensity(int, float)
     */
    public void updateFilterIntensity(int filter, float intensity) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "updateFilterIntensity() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            LogDebug.e(TAG, "updateFilterIntensity() error! (mRenderManager == null)");
            return;
        }

        mRenderManager.updateFilterIntensity(filter, intensity);
    }

    /**
     * 设置高斯模糊状态
     * @param status 模糊开关状态
     * @param callback 高斯模糊回调
     * @see RenderManager#setUseGaussianBlur(boolean, RenderManager.GaussianBlurCallback)
     */
    public void setUseGaussianBlur(boolean status, RenderManager.GaussianBlurCallback callback) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setUseGaussianBlur() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mRenderManager == null) {
            // Unlike the other setters, a missing engine is ignored here without a log entry.
            return;
        }
        mRenderManager.setUseGaussianBlur(status, callback);
    }

    // ==================== 渲染核心 ====================

    /**
     * 渲染回调。
     * 已创建 RenderManager 时由其渲染，否则走透传路径。
     */
    @Override
    protected void onDrawTargetSurface() {

        // The engine received mTextureInterface at init, through which it can query the texture
        // id, shader style, matrix and latest mask.
        if (mRenderManager != null) {
            mRenderManager.render_frame();

        } else {
            super.onDrawTargetSurface();
        }
    }

    /**
     * All three slots are cleared so the next start of the detect thread begins with newly
     * allocated buffers, sized from the first frame.
     */
    private void destroyPelnotecThread() {
        if (mPelnotecThread != null) {
            mPelnotecThread.release();
            mPelnotecThread = null;
        }

        if (mDetectingPelnotecMask != null) {
            mDetectingPelnotecMask.release();
            mDetectingPelnotecMask = null;
        }

        if (mRenderingPelnotecMask != null) {
            mRenderingPelnotecMask.release();
            mRenderingPelnotecMask = null;
        }

        if (mIdlePelnotecMask != null) {
            mIdlePelnotecMask.release();
            mIdlePelnotecMask = null;
        }
    }

    private int createRenderManager(int beautyFlag) {

        // The engine is constructed before configuration, then given its beauty flag and Context
        // before init.
        mRenderManager = new RenderManager(mRenderErrListener, false, 0);
        mRenderManager.setBeautyFlags(beautyFlag);
        mRenderManager.setContext(mWeakContext.get());

        // On init failure the half-built engine is released and mBeautyType is left as it was.
        // Callers have already run destroyRenderManager at that point, so it stays -1.
        if (mRenderManager.init(null, mCameraWidth, mCameraHeight, mCameraRotate, mFaceDetectListener, mFaceScale, mPelnotecModelPath, mPelnotecDetectListener, mTextureInterface)
                < 0) {
            LogDebug.e(TAG, "onConfigGLResource() error! mRenderManager.init() error!");
            mRenderManager.release();
            mRenderManager = null;
            return -1;
        }
        mBeautyType = beautyFlag;
        return 0;
    }

    /**
     * stop() is called before release(). mBeautyType goes back to -1 so the next openRIMakeup or
     * openByteMakeup creates a new engine. The Pelnotec thread is torn down first, because its task
     * calls into mRenderManager.
     */
    private void destroyRenderManager() {

        destroyPelnotecThread();

        if (mRenderManager != null) {
            mRenderManager.stop();
            mRenderManager.release();
            mRenderManager = null;
            // Reset only when an engine actually existed; with no engine, mBeautyType is left
            // unchanged.
            mBeautyType = -1;
        }
    }

    // ==================== TextureInterface ====================

    SurfaceTextureRender.TextureInterface mTextureInterface = new SurfaceTextureRender.TextureInterface() {

        @Override
        public int getTextureId() {
            // Returns 0 when no sources have been configured yet.
            return mSourceBaseSurfaces != null ? mSourceBaseSurfaces[0].getTextureID() : 0;
        }

        @Override
        public int getShaderStyle() {
            // This is -1 before onConfigGLResource runs and again after release.
            return mShaderStyle;
        }

        @Override
        public void getTransformMatrix(float[] transformMatrix) {
            // Without sources, the caller's array is left as it was.
            if (mSourceBaseSurfaces != null) {
                mSourceBaseSurfaces[0].getTextureMatrix(transformMatrix);
            }
        }

        @Override
        public PelnotecManager.PelnotecMask onDetectPelnotec() {

            // Runs on the render thread. It takes the idle buffer only if it holds a fresh mask,
            // and gives the previous rendering buffer back to the idle slot for the detect thread
            // to reuse.
            synchronized (mPelnotecLock) {
                if (mIdlePelnotecMask != null && mIdlePelnotecMask.vaild) {
                    PelnotecMaskBuf t = mRenderingPelnotecMask;
                    mRenderingPelnotecMask = mIdlePelnotecMask;
                    // The flag is cleared so that when this buffer later returns to the idle slot,
                    // it is not taken again before it holds a new detection.
                    mRenderingPelnotecMask.vaild = false;
                    mIdlePelnotecMask = t;
                }
            }

            // The last mask taken is returned again on frames without a new detection; the result
            // is null until the first handover.
            return (mRenderingPelnotecMask != null) ? mRenderingPelnotecMask.pelnotecMask : null;
        }
    };
}
