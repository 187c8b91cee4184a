/*
 * Feeds locally captured video into an Agora RtcEngine as an external source. Frames arrive either
 * as byte frames through deliverFrame, or as GL frames from an AGLThread that the caller draws
 * into through the SurfaceTexture returned by getSurfaceTexture. setVideoTransMode chooses between
 * the two and configures the engine to match. Mode 1 makes getSurfaceTexture return null. The mRun
 * flag is set by the constructor and getSurfaceTexture and cleared by detach, and clearing it ends
 * the wait in generateFboTexture. detach also releases the GL thread and the encoder and forgets
 * the cached texture.
 */
package com.qihoo.livecloud.hostin.sdk.agora;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.agora.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.livecloud.hostin.sdk.agora.elgcore.VideoEncoderCore;
import com.qihoo.livecloud.hostin.sdk.agora.fbocapture.AGLThread;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.tools.Logger;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class QHLiveCloudVideoSourceForAgora implements QHLiveCloudVideoSourceEvent {

    /**
     * These are capture-type codes. mVideoCaptureType is set once to the FBO value and never
     * changed, so getSurfaceTexture always reaches generateFboTexture.
     */
    private final int VIDEO_CAPTURE_TEXTURE_OES = 1;
    private final int VIDEO_CAPTURE_TEXTURE_FBO = 2;



    /**
     * Starts at 1, the same value the frame-data mode uses, so getSurfaceTexture returns null
     * until setVideoTransMode(2) is called.
     */
    private int mVideoTransMode = VIDEO_CAPTURE_TEXTURE_OES;

    // 是否打开本地推流录制
    private final boolean openLocalRecord = false;
    private VideoEncoderCore encoderCore;

    protected RtcEngine mRtcEngine;

    private int mWidth;
    private int mHeight;
    private int mVideoCaptureType = VIDEO_CAPTURE_TEXTURE_FBO;

    long lastTime = System.currentTimeMillis();
    int frameNum = 0;
    long firstTime = System.currentTimeMillis();

    private SurfaceTextureEGLSurface textureEGLSurface;
    private AGLThread mAGLThread;

    private AtomicBoolean mRun = new AtomicBoolean(false);
    private SurfaceTexture mSurfaceTexture, mReadSurfaceTexture;
    private QHLiveCloudUseAgora  mLiveCloudEngine;


    /**
     * The RtcEngine is read once here. If it is null, every later frame is dropped by the null
     * checks before pushExternalVideoFrame.
     */
    public QHLiveCloudVideoSourceForAgora(QHLiveCloudUseAgora livecloudrtcengine) {
        mLiveCloudEngine = livecloudrtcengine;
        mRtcEngine = mLiveCloudEngine.getRtcEngine();
        mRun.set(true);
    }



    @Override
    public void attach() {

    }

    @Override
    public void detach() {
        // mRun is cleared first, so a getSurfaceTexture call still polling for a texture leaves
        // its loop.
        mRun.set(false);
        if (mAGLThread != null) {
            mAGLThread.releaseAGLThread();
            mAGLThread = null;
        }
        // Dropping the cached texture makes the next getSurfaceTexture call wait for a texture
        // from a newly created GL thread rather than return the old one.
        if (mSurfaceTexture != null) {
            mSurfaceTexture = null;
        }
        if (encoderCore != null) {
            encoderCore.release();
            encoderCore = null;
        }
    }

    @Override
    public void setVideoTransMode(int transmode) {

        // Values other than 1 or 2 leave the mode unchanged and do not reconfigure the engine.
        if (transmode == 2 || transmode == 1)
            mVideoTransMode = transmode;
        if (mRtcEngine != null) {
            // The two modes differ only in the second argument: true for the texture path (2) and
            // false for byte frames (1).
            if (transmode == 2) {
                // 内部提供的接口,
                mRtcEngine.setExternalVideoSource(true, true, true);
            } else if (transmode == 1) {
                mRtcEngine.setExternalVideoSource(true, false, true);
            }
        }
    }

    @Override
    public void deliverFrame(byte[] data, int stride, int height, int cropLeft, int cropTop, int cropRight,
                             int cropBottom, int rotation, long timestamp, int format) {
        // A format other than 1, 3 or 4 leaves the frame's format at AgoraVideoFrame's default,
        // yet the frame is still pushed.
        AgoraVideoFrame frame = new AgoraVideoFrame();
        // only formats 1, 3 and 4 are passed through to the frame
        switch (format) {
            case 1:
                frame.format = 1;
                break;
            case 3:
                frame.format = 3;
                break;
            case 4:
                frame.format = 4;
                break;
        }
        frame.timeStamp = timestamp;
        frame.stride = stride;
        frame.height = height;
        frame.buf = data;
        frame.syncMode = true;
        frame.rotation = rotation;
        frame.cropLeft = cropLeft;
        frame.cropTop = cropTop;
        frame.cropRight = cropRight;
        frame.cropBottom = cropBottom;
        if (mRtcEngine != null) {
            mRtcEngine.pushExternalVideoFrame(frame);
        }
    }

    private void createEncoderCore(int width, int height) {
        try {
            if (encoderCore == null)
                encoderCore = new VideoEncoderCore(width, height, 200000
                        , 15, 2);
        } catch (IOException ioe) {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn, " + ioe.getMessage());
        }
    }

    /**
     * Blocks the calling thread until the GL thread is ready or detach runs. It stores the size
     * for the GL thread and re-sets mRun, so it works again after an earlier detach.
     */
    @Override
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        mRun.set(true);
        mWidth = width;
        mHeight = height;
        if (mVideoTransMode == 1) {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn, getSurfaceTexture error !! mVideoTransMode is VIDEO_FRAME_DATA");
            return null;
        }
        HostinLogger.i("LiveCloudHostIn", "QHLiveCloudConstant.TAG, getSurfaceTexture " + width + " " + height + " " + mRtcEngine + " " + Thread.currentThread());
        switch (mVideoCaptureType) {
            case VIDEO_CAPTURE_TEXTURE_OES:
                return generateTexture1();
            case VIDEO_CAPTURE_TEXTURE_FBO: {
                return generateFboTexture();
            }
        }
        return null;
    }

    /**
     * The GL thread is created only once. Later calls reuse it and return the cached texture at
     * once, ignoring any new width and height.
     */
    private SurfaceTexture generateFboTexture() {
        if (mAGLThread == null) {
            try {
                mAGLThread = new AGLThread(mWidth, mHeight) {
                    @Override
                    public void drawFrame(int textureId, float[] matrix) {
                        // Texture id 0 is the GL name for no texture, so such frames are skipped.
                        if (textureId != 0) {
                            AgoraVideoFrame frame = new AgoraVideoFrame();
                            frame.timeStamp = System.currentTimeMillis();
                            frame.stride = width;
                            frame.height = height;
                            // The texture path pushes the texture id, the thread's EGL context and
                            // the transform matrix instead of a byte buffer.
                            frame.format = 10;
                            frame.textureID = textureId;
                            frame.eglContext14 = getEglContext();
                            frame.transform = matrix;
                            if (mRtcEngine != null) {
                                mRtcEngine.pushExternalVideoFrame(frame);
                            }
                        }
                    }

                    @Override
                    public void drawFrame(ByteBuffer buffer, int rotation, float[] matrix) {
                        AgoraVideoFrame frame = new AgoraVideoFrame();
                        frame.timeStamp = System.currentTimeMillis();
                        frame.stride = width;
                        frame.height = height;
                        frame.format = 4;
                        frame.rotation = rotation;
                        frame.transform = matrix;
                        // array() needs an array-backed ByteBuffer; a direct or read-only buffer
                        // makes it throw.
                        frame.buf = buffer.array();
                        if (mRtcEngine != null) {
                            mRtcEngine.pushExternalVideoFrame(frame);
                        }
                    }
                };
                mAGLThread.start();
                if (mLiveCloudEngine != null ) {
                    // The switch to software is made only after start(), and only when the engine
                    // reports software encoding.
                    if (mLiveCloudEngine.isSoftwareEncoder()) {
                        mAGLThread.switchToSoftware();
                    }
                }
                // This fixed 500 ms pause comes before polling, so the first call always takes at
                // least that long.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Polls every 20 ms. It ends once a texture is obtained, or returns null if detach clears
        // mRun first.
        while (mSurfaceTexture == null && mRun.get()) {
            try {
                // A local copy keeps a concurrent detach, which nulls mAGLThread, from causing a
                // NullPointerException between the check and the use.
                AGLThread aglThread = mAGLThread;
                if (aglThread != null) {
                    if (aglThread.isReady()) {
                        mSurfaceTexture = aglThread.getSurfaceTexture();
                    }
                }

                Thread.sleep(20);
                Logger.w("LiveCloudHostIn", "mReadSurfaceTexture is null, getSurfaceTexture waiting " + System.currentTimeMillis());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mSurfaceTexture;
    }


    @TargetApi(15)
    private SurfaceTexture generateTexture1() {
        return null;
    }


}
