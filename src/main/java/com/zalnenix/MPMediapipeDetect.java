/*
 * Checks one bitmap for a face on a worker thread. detect validates its arguments and queues a
 * task. The task builds an EGL context, uploads the bitmap to a GL texture, feeds it as one frame
 * to a face effect processor, then busy-polls until the processor's callback sets faceDetected,
 * release is called, or the timeout passes. Outcomes reach the caller's callback from the queued
 * task rather than from the calling thread. released and faceDetected are volatile because they
 * are written and read on different threads.
 */
package com.zalnenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.google.mediapipe.framework.AppTextureFrame;
import com.nativecore.utils.LogDebug;
import com.alberen.utils.ShaderUtils;
import com.utils.thread.BaseThreadEx;

import net.melraro.gdxImpl.AndroidEGLImpl;

public class MPMediapipeDetect extends BaseThreadEx {
    private static final String TAG = "MPMediapipeDetect";
    /**
     * Each accepted detect call gets at most one outcome: onSuccess, or onError with an ERROR_
     * code. Neither is called if release stops the poll loop first.
     */
    public interface mediapipe_detect_cb
    {
        void onSuccess();
        void onError(int i_error);
    }

    public static final int ERROR_FAILED = -1;
    public static final int ERROR_INIT = -2;
    public static final int ERROR_TEXTURE = -3;
    public static final int ERROR_DETECT = -4;
    /**
     * Reported when faceDetected is still false after more than i_timeout milliseconds.
     */
    public static final int ERROR_TIMEOUT = -10;

    private AndroidEGLImpl eglCore;
    private MPFaceEffectProcessor faceEffectProcessor;
    private mediapipe_detect_cb callback;

    private int textureWidth = 0;
    private int textureHeight = 0;
    private int[] textureIds = new int[1];
    /**
     * Sentinel for no texture; the cleanup paths delete only when textureId is greater than zero.
     */
    private int textureId = -12345;
    private volatile boolean released = false;
    /**
     * Set by the processor callback and polled by the detect loop. It is reset before each run
     * starts the processor.
     */
    private volatile boolean faceDetected = false;

    /**
     * The base thread is started here, so every instance runs a thread until release calls
     * super.release.
     */
    public MPMediapipeDetect()
    {
        super.start();
    }

    /**
     * Returns eglCore's negative result on failure. Assets are set up first, and
     * MPUtils.initAssets does that only once per process. The processor, texture and EGL context
     * of an earlier detect run are released before the new context is made.
     */
    private int initEgl(Context context, String assetsDir)
    {
        MPUtils.initAssets(context, assetsDir);

        if (faceEffectProcessor != null) {
            faceEffectProcessor.stop();
            faceEffectProcessor = null;
        }
        if(textureId > 0)
        {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureId = -12345;
        }
        if (eglCore != null)
        {
            eglCore.release();
            eglCore = null;
        }
        eglCore = new AndroidEGLImpl();
        int ret = eglCore.init(null, null);
        if(ret < 0)
        {
            LogDebug.e(TAG,"m_eglCore init error");
        }

        return ret;
    }

    /**
     * Returns -1 if no texture id could be generated, otherwise the result of s_texImage2D. The
     * width and height recorded here are what runFaceEffect wraps into the frame. The bitmap is
     * recycled only when recycle is true and the upload did not fail, so on failure the caller
     * still owns a usable bitmap.
     */
    private int buildTexture(Bitmap i_bitmap,boolean recycle)
    {
        int result = 0;
        textureId = ShaderUtils.s_genTexId(1, textureIds);
        if(textureId < 0)
        {
            result = -1;
        }
        else
        {
            textureWidth = i_bitmap.getWidth();
            textureHeight = i_bitmap.getHeight();
            result = ShaderUtils.s_texImage2D(1,textureId,i_bitmap);
            if(result >= 0 && recycle)
            {
                i_bitmap.recycle();
            }
        }

        return result;
    }

    /**
     * Returns 0 once the frame is handed over; the face result arrives later through the callback.
     */
    private int runFaceEffect(Context context)
    {
        // Cleared before the new processor starts, so a flag left over from an earlier run cannot
        // count as success for this one.
        faceDetected = false;
        faceEffectProcessor = new MPFaceEffectProcessor();
        faceEffectProcessor.start(context, eglCore.getNativeContext());
        faceEffectProcessor.setCallback(new MPFaceEffectProcessor.faceEffectCb() {
            @Override
            public void onFaceEffect(byte[] data)
            {
                faceDetected = true;
                LogDebug.i(TAG,"onFaceEffect ");

            }});

        AppTextureFrame textureFrame = new AppTextureFrame(this.textureId,this.textureWidth,this.textureHeight);
        textureFrame.setInUse();
        // Timestamp in microseconds, for example 2,000 ms becomes 2,000,000.
        textureFrame.setTimestamp(System.currentTimeMillis() * 1000);
        faceEffectProcessor.getFrameProcessor().onNewFrame(textureFrame);

        return 0;
    }

    /**
     * Returns -1 without queuing anything if cb, context or i_bitmap is null. Otherwise it returns
     * 0 at once and the result comes later through cb. assetsDir and i_timeout are not checked.
     */
    public int detect(Context context, String assetsDir,final Bitmap i_bitmap,final boolean recycle, final int i_timeout, mediapipe_detect_cb cb)
    {
        int result = -1;
        if(cb == null)
        {
            LogDebug.e(TAG,"detect cb is null, error");
        }
        else if(context == null)
        {
            LogDebug.e(TAG,"context is null, error");
        }
        else if(i_bitmap == null)
        {
            LogDebug.e(TAG,"i_bitmap is null, error");
        }
        else
        {
            // Stored in a shared field, so a later detect call replaces the receiver for any task
            // still queued.
            callback = cb;
            AsyncQueueEvent(0, new Runnable() {
                @Override
                public void run() {
                    int ret = initEgl(context,assetsDir);
                    if(ret < 0) {
                        callback.onError(ERROR_INIT);
                        LogDebug.e(TAG,"priInit error");
                    } else {
                        int buildTextureRet = buildTexture(i_bitmap, recycle);
                        if(buildTextureRet < 0) {
                            callback.onError(ERROR_TEXTURE);
                            LogDebug.e(TAG,"priBuildTexture error");
                        } else {
                            int detectRet = runFaceEffect(context);
                            if(detectRet < 0) {
                                callback.onError(ERROR_DETECT);
                                LogDebug.e(TAG,"priDetect error");
                            } else {
                                // Poll until the face effect callback fires, the detector is released, or the timeout elapses
                                long timeStamp = System.currentTimeMillis();
                                // The loop spins without sleeping. With i_timeout 3000,
                                // onError(ERROR_TIMEOUT) fires on the first check where more than
                                // 3000 ms have elapsed, because the comparison is strict.
                                while(!released){
                                    if(faceDetected) {
                                        callback.onSuccess();
                                        LogDebug.i(TAG,"detect success time is "+(System.currentTimeMillis() - timeStamp));
                                        break;
                                    }
                                    if(System.currentTimeMillis() - timeStamp > i_timeout) {
                                        callback.onError(ERROR_TIMEOUT);
                                        LogDebug.i(TAG,"detect fail timeout "+(System.currentTimeMillis() - timeStamp));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });

            result = 0;
        }
        return result;
    }

    @Override
    public void release()
    {
        LogDebug.i(TAG,"release enter");
        released = true;
        SyncQueueEvent(1, new Runnable() {
            @Override
            public void run() {
                if(textureId > 0)
                {
                    GLES20.glDeleteTextures(1, textureIds, 0);
                }
                // The processor was started with eglCore.getNativeContext(), so it is stopped before eglCore.release()
                // is called.
                if (faceEffectProcessor != null) {
                    faceEffectProcessor.stop();
                    faceEffectProcessor = null;
                }
                if (eglCore!= null)
                {
                    eglCore.release();
                    eglCore = null;
                }
            }
        });

        super.release();
    }
}
