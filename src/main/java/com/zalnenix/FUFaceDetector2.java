/*
 * Runs a face detector on a private worker thread, fed with frames by a DetectingBufferInterface.
 * init4 starts the worker and creates the detector on it, and release tears both down there too,
 * so detector calls stay on that thread. Each onBufferAvailable queues a task that copies the
 * current detecting bytes, tracks faces in the copy and stores a timestamped result.
 * getFaceInfoSerial then returns that result as a string to any thread, under resultLock.
 */
package com.zalnenix;

import android.content.Context;
import android.hardware.Camera.CameraInfo;

import com.zalnenix.MPUtils.DetectingBufferInterface;
import com.zalnenix.MPUtils.ImageBuffer;
import com.zalnenix.MPUtils.OnBufferAvailableListener;
import com.welsatix.fu.FUFaceDetector;
import com.welsatix.fu.FUFaceInfo;
import com.nativecore.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

public class FUFaceDetector2 implements OnBufferAvailableListener {

    private static final String LOG_TAG = "mediapipe.FUFaceDetector2";

    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAILURE = 1;
    private static final int RESULT_ALREADY_INITED = 1;

    /**
     * Returns RESULT_SUCCESS, 1 if already started, or -1 if the detector failed to initialize, in
     * which case the worker is stopped again.
     */
    public int init4(Context context, int imageWidth, int imageHeight, boolean frontCamera, String bundlePath, byte[] authPack) {
        synchronized (initLock) {
            if (workThread != null) {
                LogDebug.w(LOG_TAG, "init() warning! has inited.");
                return RESULT_ALREADY_INITED;
            }

            workThread = new BaseThreadEx();
            workThread.start();
            // detector is read right after this call, which relies on initDetector having finished
            // on the worker by then.
            workThread.SyncQueueEvent(1, () -> {
                initDetector(imageWidth, imageHeight, frontCamera, context, bundlePath, authPack);
            });

            if (detector == null) {
                // release takes initLock again, which Java allows because this thread already
                // holds it.
                release();
                return -1;
            }
        }

        return RESULT_SUCCESS;
    }

    private void initDetector(int imageWidth, int imageHeight, boolean frontCamera, Context context, String bundlePath, byte[] authPack) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        // w*h*3/2 bytes, the size of a 4:2:0 YUV frame; 640x480 gives 460800.
        mYuvData = new byte[mImageWidth * mImageHeight * 3 / 2];
        mFrontCamera = frontCamera;

        detector = new FUFaceDetector();
        int ret = detector.init(context, imageWidth, imageHeight, true, frontCamera, bundlePath, authPack);
        if (ret != 0) {
            LogDebug.e(LOG_TAG, "init() error! (ret != MTUtils.ResOK)");
            // A null detector tells init4 that initialization failed.
            detector = null;
        }
    }

    public void release() {
        synchronized (initLock) {
            if (workThread != null) {
                workThread.AsyncQueueClearEvent(0, null);
                // releaseDetector runs on the worker, the thread that created and used the
                // detector, before the thread itself is released.
                workThread.SyncQueueEvent(1, () -> {
                    releaseDetector();
                });
                workThread.release();
                workThread = null;
            }
        }

        // Results are dropped under resultLock, so readers afterwards see an empty list and get
        // "".
        synchronized (resultLock) {
            faceInfos.clear();
        }
    }

    private void releaseDetector() {
        if (detector != null) {
            detector.release();
            detector = null;
        }

        mImageWidth = mImageHeight = 0;
        mYuvData = null;
    }

    @Override
    public void onBufferAvailable(DetectingBufferInterface bufferInterface) {
        synchronized (initLock) {
            if (workThread == null) {
                return;
            }
            workThread.AsyncQueueClearEvent(0, () -> {
                LogDebug.i(LOG_TAG, "(onBufferAvailable.AsyncQueueClearEvent() in.");
                // Copies the bytes while the source pins its buffer, so the slower trackFace below
                // works on mYuvData after the source is free to swap again. A negative result
                // means the source is not running or the frame doesn't match.
                if (bufferInterface.attachBufferListener(this::copyDetectingBuffer) < 0) {
                    LogDebug.i(LOG_TAG, "(onBufferAvailable.AsyncQueueClearEvent() return.");
                    return;
                }

                // detection
                int faceCount = detector.trackFace(mYuvData, mImageWidth, mImageHeight, mRotation, mFrontCamera);

                FaceInfo face = null;
                synchronized (resultLock) {
                    // The single FaceInfo is recycled: it is removed, reset and re-added, so the
                    // list holds at most one result, the latest.
                    if (faceInfos.size() < 1) {
                        face = new FaceInfo();
                    } else {
                        face = faceInfos.remove(0);
                        face.faceInfo.reset();
                    }
                    face.timestamp = timestamp;

                    if (faceCount > 0) {
                        face.detected = true;
                        detector.getFaceInfo(face.faceInfo);
                    } else {
                        face.detected = false;
                    }  
                    
                    faceInfos.add(face);
                }

                LogDebug.i(LOG_TAG, "(onBufferAvailable.AsyncQueueClearEvent() out.");
            });
        }
    }

    private int copyDetectingBuffer(ImageBuffer imageBuffer) {
        if (imageBuffer == null) {
            LogDebug.e(LOG_TAG, "onBufferAvailable.AsyncQueueClearEvent.getDetectingBuffer() error! (buffer == null)");
            return -1;
        }
        // Frames whose size or camera facing differ from init4's are rejected, since mYuvData and
        // the detector were set up for those.
        if (imageBuffer.width != mImageWidth || imageBuffer.height != mImageHeight
                || (imageBuffer.cameraIndex == CameraInfo.CAMERA_FACING_FRONT) != mFrontCamera) {
            LogDebug.e(LOG_TAG, "onBufferAvailable.AsyncQueueClearEvent.getDetectingBuffer() error! " +
                    "(buffer.imageWidth != mImageWidth || buffer.imageHeight != mImageHeight || (buffer.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) != mFrontCamera)");
            return -1;
        }

        // Round the rotation to a multiple of 90 degrees, then offset it by 90.
        timestamp = imageBuffer.timestampUs;
        // For example, a deviceRotation of 100 rounds to 90 and then becomes 180, while 270
        // becomes 360, which is 0.
        mRotation = (imageBuffer.deviceRotation + 45) / 90 * 90;
        mRotation = (mRotation + 90) % 360;
        // Copies exactly mYuvData.length bytes.
        System.arraycopy(imageBuffer.data, 0, mYuvData, 0, mYuvData.length);

        return 0;
    }

    /**
     * A negative timestampUs returns the newest result. Otherwise the first result at or after
     * timestampUs is used, which must match exactly when accurately is set; if all results are
     * older, the newest is used unless accurately is set. For example, with a result at 1000,
     * asking for 1200 returns it only without accurately, and 900 returns "" with accurately. An
     * empty string also means no face was found.
     */
    public String getFaceInfoSerial(long timestampUs, boolean accurately) {
        synchronized (resultLock) {
            if (faceInfos.isEmpty()) {
                return "";
            }

            FaceInfo detectedInfo = null;
            if (timestampUs >= 0) {
                // Find the first result that is not older than the requested timestamp.
                int idx = 0;
                for (; idx < faceInfos.size(); ++idx) {
                    if (timestampUs <= faceInfos.get(idx).timestamp) {
                        break;
                    }
                }
                if (idx >= faceInfos.size()) {
                    if (accurately) {
                        return "";
                    } else {
                        idx = faceInfos.size() - 1;
                    }
                } else {
                    if (accurately && faceInfos.get(idx).timestamp != timestampUs) {
                        return "";
                    }
                }

                detectedInfo = faceInfos.get(idx);
            } else {
                detectedInfo = faceInfos.get(faceInfos.size() - 1);
            }

            if (detectedInfo.detected) {
                return FUFaceInfo.serialInfo(detectedInfo.faceInfo);
            } else {
                return "";
            }
        }
    }

    private BaseThreadEx workThread;
    private final Object initLock = new Object();
    private FUFaceDetector detector;
    private int mImageWidth;
    private int mImageHeight;
    private byte[] mYuvData;
    private boolean mFrontCamera;
    private int mRotation;
    /**
     * Timestamp of the frame last copied into mYuvData, stamped on the next result; used only on
     * the worker.
     */
    private long timestamp;
    /**
     * One tracking result; when detected is false, faceInfo holds no face.
     */
    private static class FaceInfo {
        long timestamp = 0;
        boolean detected = false;
        FUFaceInfo faceInfo = new FUFaceInfo();
    }

    private final Object resultLock = new Object();
    private final ArrayList<FaceInfo> faceInfos = new ArrayList<>();
}
