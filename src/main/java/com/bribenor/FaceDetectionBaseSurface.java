/*
 * Runs face detection on whatever the target surface draws. Before each target draw, the hook
 * remembers the current framebuffer and binds this surface's own framebuffer, so the frame lands
 * there. After a successful draw it reads the pixels back into mRgbBuffer, converts them into a
 * YUV 4:2:0 byte layout in mYuvBuffer, and passes that to the detector before restoring the old
 * binding. init must run first, because it creates the detector and both buffers. release and
 * getFaceInfo only act on the work thread.
 */
package com.bribenor;

import com.DravaDex.FaceDetectManager;
import com.nativecore.utils.LogDebug;
import com.qihoo.faceapi.util.QhFaceInfo;

import java.nio.IntBuffer;

/**
 * 人脸识别Surface, 对Target Surface渲染出的画面进行人脸检测.
 */

public class FaceDetectionBaseSurface extends FramebufferBaseSurface {
    private static final String TAG = "BaseRender.FaceDetectionBaseSurface";

    private FaceDetectManager mFaceDetector = null;
    /**
     * Chooses which render newDefaultBaseRender returns, so it decides whether the framebuffer
     * content is drawn onto the target.
     */
    private boolean mDrawFramebufferOnTarget;

    // 人脸检测用到的两个缓冲区
    private IntBuffer mRgbBuffer;
    /**
     * Sized srcWidth*srcHeight*3/2: a full-size Y plane followed by interleaved chroma pairs at
     * quarter resolution. For 640x480 that is 307200 + 153600 bytes.
     */
    private byte[] mYuvBuffer;

    public FaceDetectionBaseSurface(boolean drawFramebufferOnTarget) {
        super(false);

        // 监听Target Surface的画面渲染, 在对应的回调中加上人脸识别
        setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(true) {
            // Holds the binding seen before the draw, so afterDrawSurface can put it back.
            int mBindingFramebuffer; // 临时保存旧的frambuffer使用

            @Override
            public int beforeDrawSurface() {
                // 在Target Surface开始画之前, 绑定自身的frambuffer
                mBindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
                BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
                return 0;
            }

            @Override
            public int afterDrawSurface(int ret) {
                // Pixels are read and detection runs only when the draw returned 0. The
                // framebuffer is restored below either way, so a failed draw does not leave this
                // surface's framebuffer bound.
                if (ret == 0) {
                    // These sizes index into buffers allocated from srcWidth and srcHeight in
                    // init, so they must not exceed them.
                    int width = getSurfaceWidth();
                    int height = getSurfaceHeight();

                    // 读取framebuffer
                    BaseGLUtils.readPixels(0, 0, width, height, mRgbBuffer);

                    // array() works here because init allocates mRgbBuffer with
                    // IntBuffer.allocate, which is heap-backed.
                    int[] pixels = mRgbBuffer.array();
                    int offset = mRgbBuffer.arrayOffset();
                    int uOffset = width * height;
                    int vOffset = uOffset + 1;

                    // RGB转YUV
                    for (int j = 0; j < height / 2; j++) {
                        for (int i = 0; i < width; i += 2) {
                            int index = j * 2 * width + i;
                            int p = offset + index;
                            float b, g, r;
                            float u = 0, v0 = 0, v = 0;
                            for (int m = 0; m < 2; m++) {
                                for (int n = 0; n < 2; n++) {
                                    // The low byte of each int is taken as red and the third byte
                                    // as blue, matching RGBA bytes read into a little-endian int.
                                    r = (float) (pixels[p + m * width + n] & 0x000000FF);
                                    g = (float) ((pixels[p + m * width + n] & 0x0000FF00) >> 8);
                                    b = (float) ((pixels[p + m * width + n] & 0x00FF0000) >> 16);
                                    // BT.709 limited-range luma, offset by 16.
                                    mYuvBuffer[index + m * width + n] = (byte) (0.183f * r + 0.614f * g + 0.062f * b + 16);
                                    u += r;
                                    v0 += g;
                                    v += b;
                                }
                            }
                            u /= 4;
                            v0 /= 4;
                            v /= 4;
                            // The first byte of each pair gets the Cr (red-difference) value and
                            // the next gets Cb, computed from the block's average r, g and b held
                            // in u, v0 and v.
                            mYuvBuffer[uOffset + j * width + i] = (byte) (0.439f * u - 0.399f * v0 - 0.04f * v + 128);
                            mYuvBuffer[vOffset + j * width + i] = (byte) (-0.101f * u - 0.339f * v0 + 0.439f * v + 128);
                        }
                    }

                    if (mFaceDetector != null) {
                        mFaceDetector.setFaceData(mYuvBuffer);
                        mFaceDetector.detect2(0, 0, false);
                    }
                }

                // 恢复frambuffer
                BaseGLUtils.bindFramebuffer(mBindingFramebuffer);
                // Cleared so a stale id is not kept between frames.
                mBindingFramebuffer = 0;
                return ret;
            }
        });
        mDrawFramebufferOnTarget = drawFramebufferOnTarget;
    }

    /************************** 以下都在同一线程中调用 *************************/
    public int init(String rt_root_dir, FramebufferCore framebufferCore, int srcWidth, int srcHeight) {
        if (super.init(framebufferCore, srcWidth, srcHeight) < 0) {
            return -1;
        }

        mFaceDetector = new FaceDetectManager();
        // If set_param fails, release undoes the parent init and the method returns -1 before any
        // buffer is allocated.
        if (mFaceDetector != null
                && mFaceDetector.set_param(rt_root_dir, srcWidth, srcHeight, 1) < 0) {
            release();
            return -1;
        }

        // 初始化两个缓冲区
        mRgbBuffer = IntBuffer.allocate(srcWidth * srcHeight);
        mYuvBuffer = new byte[srcWidth * srcHeight * 3 / 2];
        return 0;
    }

    @Override
    public void release() {
        // Called off the work thread, this only logs and returns, so nothing is freed.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mFaceDetector != null) {
            mFaceDetector.release();
            mFaceDetector = null;
        }
        mRgbBuffer = null;
        mYuvBuffer = null;
        super.release();
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        // When false, the returned render has empty hooks and reports its GL resources as ready,
        // so it draws nothing itself.
        if (mDrawFramebufferOnTarget) {
            return new SquareTexturesBaseRender();
        } else {
            return new BaseRender() {
                @Override
                protected boolean isGLResourceInited() {
                    return true;
                }

                @Override
                protected int onConfigGLResource(SourceBaseSurface[] sourceSurfaces) {
                    return 0;
                }

                @Override
                protected void preDrawTargetSurface() {

                }

                @Override
                protected void onDrawTargetSurface() {

                }

                @Override
                protected void onInitGLResource() {

                }

                @Override
                protected void onReleaseGLResource() {

                }

                @Override
                protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceSurface) {

                }
            };
        }
    }

    public QhFaceInfo getFaceInfo () {
        // Off the work thread, or before init, this returns null. Otherwise it returns the
        // detector's result for face index 0.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return null;
        }
        QhFaceInfo faceInfo = null;
        if (mFaceDetector != null) {
            faceInfo = mFaceDetector.getFaceInfo(0);
        }
        return faceInfo;
    }
}
