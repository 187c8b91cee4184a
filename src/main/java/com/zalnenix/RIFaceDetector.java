/*
 * Runs face detection on camera frames and keeps a short, timestamped cache of landmark results
 * for later lookup by timestamp. onBufferAvailable hands detectFaces to a shared QHFaceAPIManager
 * through its queue calls. There, convertBuffer records the frame's timestamp, rotations, camera
 * index and quarter-scale sizes, QhFaceApi.faceDetectYUV runs on yuvBuffer, and storeFaces maps
 * the points into display orientation. getFaceInfo and getFace read the cache under facesLock.
 * init must succeed before frames are handled, and release drops this detector's manager
 * reference.
 */
package com.zalnenix;

import android.graphics.PointF;

import com.libyuv.LibYUV2;
import com.nativecore.utils.LogDebug;
import com.bribenor.FaceUBaseSurface;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

/**
 * Two locks split the state: managerLock guards the faceManager reference, and facesLock guards
 * the result cache. The frame fields are written in convertBuffer and read afterwards in
 * detectFaces, storeFaces and rotatePoint.
 */
public class RIFaceDetector implements MPUtils.OnBufferAvailableListener {
    private static final String logTag = "mediapipe.RIFaceDetector";
    private static final int MODE_NONE = 0;
    private static final int MODE_FRONT = 1;
    private static final int MODE_BACK = 1;
    private static final int MAX_FACES_NUM = 4;
    private static final int MAX_FACES_CACHE = 3;

    /**
     * Null before init and after release; every public entry point checks it under managerLock
     * before queuing work.
     */
    private QHFaceAPIManager faceManager;

    private final Object facesLock = new Object();
    private final Object managerLock = new Object();
    /**
     * Ordered by insertion, oldest first, and never longer than MAX_FACES_CACHE; findFacesAt's
     * forward scan relies on this order.
     */
    private final ArrayList<FacesInfo> facesInfoList = new ArrayList<>();
    private LibYUV2 yuvConverter;
    /**
     * Reallocated only when the quarter-scale size changes, so frames of a steady size reuse one
     * array.
     */
    private byte[] yuvBuffer;
    private int yuvWidth;
    private int yuvHeight;
    /**
     * Quarter-scale frame size oriented by displayRotation rather than imageRotation; it is stored
     * on each result and used to mirror front-camera points.
     */
    private int detectWidth;
    private int detectHeight;
    private int imageRotation;
    private int displayRotation;
    private int cameraFacing;
    private long bufferTimestamp;


    /**
     * Returns 1 if already initialised, -1 if the shared manager could not be created, and 0 on
     * success. The manager is a static singleton, so a failed init can be retried by calling
     * again.
     */
    public int init(String modelDir, boolean enableLog) {
        synchronized (managerLock) {
            if (faceManager != null) {
                LogDebug.w(logTag, "init() warning! has inited.");
                return 1;
            }

            faceManager = QHFaceAPIManager.getInstance(modelDir, enableLog);
            if (faceManager == null) {
                LogDebug.e(logTag, "init() error! (mFaceManager == null)");
                return -1;
            }

            // yuvConverter is created through the manager's queue rather than here, so it is built
            // by the same path that later uses and releases it.
            faceManager.AsyncQueueEvent(1, this::createYuvConverter);
            return 0;
        }
    }

    private void createYuvConverter() {
        yuvConverter = new LibYUV2();
    }

    /**
     * Safe to call repeatedly: after the first call faceManager is null and later calls only log.
     * The static manager instance itself is kept, so a later init gets the same one back.
     */
    public void release() {
        LogDebug.i(logTag, "release() in.");
        synchronized (managerLock) {
            if (faceManager != null) {
                // The clear call is made before releaseResources is queued, so buffered frame work
                // is cleared ahead of the teardown event.
                faceManager.AsyncQueueClearEvent(0, null);
                faceManager.AsyncQueueEvent(1, this::releaseResources);
                faceManager = null;
            }
        }
        LogDebug.i(logTag, "release() out.");
    }

    /**
     * Resetting yuvWidth and yuvHeight to 0 makes the next convertBuffer reallocate yuvBuffer for
     * whatever size arrives.
     */
    private void releaseResources() {
        LogDebug.i(logTag, "release.AsyncQueueEvent() in.");

        if (yuvConverter != null) {
            yuvConverter.a();
            yuvConverter = null;
        }

        yuvBuffer = null;
        yuvWidth = 0;
        yuvHeight = 0;

        synchronized (facesLock) {
            facesInfoList.clear();
        }
        LogDebug.i(logTag, "release.AsyncQueueEvent() out.");
    }

    /**
     * Does nothing if the detector is not initialised.
     */
    public void clearFaces() {
        synchronized (managerLock) {
            if (faceManager != null) {
                faceManager.AsyncQueueClearEvent(0, this::clearFaceList);
            }
        }
    }

    private void clearFaceList() {
        synchronized (facesLock) {
            facesInfoList.clear();
        }
    }

    /**
     * Only queues detectFaces with the frame handle; all reading of the buffer and detection
     * happen later in that callback.
     */
    @Override
    public void onBufferAvailable(MPUtils.DetectingBufferInterface dbi) {
        LogDebug.i(logTag, "onBufferAvailable() in.");

        synchronized (managerLock) {
            if (faceManager != null) {
                faceManager.AsyncQueueClearEvent(0, () -> detectFaces(dbi));
            }
        }

        LogDebug.i(logTag, "onBufferAvailable() out.");
    }

    private void detectFaces(MPUtils.DetectingBufferInterface dbi) {
        LogDebug.i(logTag, "(onBufferAvailable.AsyncQueueClearEvent() in.");

        // convertBuffer is passed as the listener; a negative result skips detection and leaves
        // the cache unchanged.
        if (dbi.attachBufferListener(this::convertBuffer) < 0) {
            LogDebug.i(logTag, "(onBufferAvailable.AsyncQueueClearEvent() return.");
            return;
        }

        LogDebug.i(logTag, "onBufferAvailable.QhFaceApi.faceDetectYUV() in.");
        // yuvBuffer, yuvWidth and yuvHeight are the values convertBuffer set for this frame.
        QhFaceInfo[] faces = QhFaceApi.faceDetectYUV(yuvBuffer, yuvWidth, yuvHeight, 0);
        LogDebug.i(logTag, "onBufferAvailable.QhFaceApi.faceDetectYUV() out, faces = " + (faces == null ? "null" : faces.hashCode()));

        // A null or empty result is still stored, so the cache gets an entry marked as undetected
        // with default points for this timestamp.
        storeFaces(faces);
        LogDebug.i(logTag, "(onBufferAvailable.AsyncQueueClearEvent() out.");
    }

    /**
     * Works at a quarter of the frame size and swaps width and height for 90 or 270 degree
     * corrections. For example, a 1280x720 frame with imageRotation 90 gives yuvWidth 180 and
     * yuvHeight 320, so yuvBuffer holds 180*320*3/2 = 86400 bytes. The return value of
     * yuvConverter.a is passed back as the listener result.
     */
    private int convertBuffer(MPUtils.ImageBuffer buffer) {
        if (buffer == null) {
            LogDebug.e(logTag, "onBufferAvailable.AsyncQueueClearEvent.getDetectingBuffer() error! (buffer == null)");
            return -1;
        }

        // These fields describe the frame now being handled and are read later by storeFaces and
        // rotatePoint.
        bufferTimestamp = buffer.timestampUs;
        cameraFacing = buffer.cameraIndex;
        imageRotation = MPUtils.getRotationCorrection(buffer);
        displayRotation = MPUtils.getFrameRotation(buffer);
        int cropWidth;
        int cropHeight;

        if (imageRotation == 90 || imageRotation == 270) {
            cropWidth = buffer.height / 4;
            cropHeight = buffer.width / 4;
        } else {
            cropWidth = buffer.width / 4;
            cropHeight = buffer.height / 4;
        }

        if (cropWidth != yuvWidth || cropHeight != yuvHeight) {
            yuvWidth = cropWidth;
            yuvHeight = cropHeight;
            // Sized as a 4:2:0 YUV frame: a full-size luma plane plus two quarter-size chroma
            // planes.
            yuvBuffer = new byte[yuvWidth * yuvHeight * 3 / 2];
        }

        // The detection size follows displayRotation instead, so with displayRotation 0 the same
        // 1280x720 frame gives detectWidth 320 and detectHeight 180.
        if (displayRotation == 90 || displayRotation == 270) {
            detectWidth = buffer.height / 4;
            detectHeight = buffer.width / 4;
        } else {
            detectWidth = buffer.width / 4;
            detectHeight = buffer.height / 4;
        }

        return yuvConverter.a(buffer.data, buffer.width, buffer.height, yuvBuffer, yuvWidth, yuvHeight, imageRotation);
    }

    /**
     * With equal true, only an entry with exactly this timestamp is accepted. Returns -1 when
     * nothing matches and 0 after copying into faces.
     */
    public int getFaceInfo(long timestamp, FaceUBaseSurface.FaceUFaceInfo[] faces, boolean equal) {
        synchronized (facesLock) {
            FaceUBaseSurface.FaceUFaceInfo[] facesInfo = findFacesAt(timestamp, equal);
            if (facesInfo == null) {
                LogDebug.i(logTag, "getFaceInfo(), (faces == null)");
                return -1;
            }

            copyFaces(facesInfo, faces);
            return 0;
        }
    }

    /**
     * Copies the first pt.length landmarks of face index. Each pt element must already be
     * non-null, and more than 95 points are rejected. Returns false when no entry matches or the
     * face was not detected.
     */
    public boolean getFace(long timestamp, int index, PointF[] pt) {
        synchronized (facesLock) {
            if (index < 0 || pt == null || pt.length > 95) {
                LogDebug.e(logTag, "getFace() error! (faceIndex < 0 || pt == null || pt.length > facesInfo[faceIndex].mFacePoints.length)");
                return false;
            }

            FaceUBaseSurface.FaceUFaceInfo[] facesInfo = findFacesAt(timestamp, false);
            if (facesInfo == null || index >= facesInfo.length) {
                LogDebug.i(logTag, "getFace() false, (faces == null || faceIndex >= facesInfo.length)");
                return false;
            }

            FaceUBaseSurface.FaceUFaceInfo faceInfo = facesInfo[index];
            if (!faceInfo.mDetected) {
                LogDebug.i(logTag, "getFace() false, (!faceInfo.mDetected)");
                return false;
            }

            // Points are copied by value, so the caller's array does not share objects with the
            // cache.
            for (int i = 0; i < pt.length; i++) {
                pt[i].x = faceInfo.mFacePoints[i].x;
                pt[i].y = faceInfo.mFacePoints[i].y;
            }

            return true;
        }
    }

    /**
     * Picks the first entry whose timestamp is greater than or equal to the query. With cached
     * timestamps 100, 200 and 300, a query of 150 gives the 200 entry, or null when equal is true.
     * A query of 400 gives the 300 entry, or null when equal is true. A negative query always
     * gives the newest entry. Callers must hold facesLock.
     */
    private FaceUBaseSurface.FaceUFaceInfo[] findFacesAt(long timestamp, boolean equal) {
        if (facesInfoList.isEmpty()) {
            return null;
        }

        int i;
        if (timestamp >= 0) {
            for (i = 0; i < facesInfoList.size(); i++) {
                if (timestamp <= facesInfoList.get(i).timestamp) {
                    break;
                }
            }

            if (i >= facesInfoList.size()) {
                if (equal) {
                    return null;
                }
                i = facesInfoList.size() - 1;
            } else if (equal && facesInfoList.get(i).timestamp != timestamp) {
                return null;
            }
        } else {
            i = facesInfoList.size() - 1;
        }

        return facesInfoList.get(i).faces;
    }

    /**
     * Each FacesInfo has one face slot, so only the first detected face is copied even though
     * getMaxFaceCount reports MAX_FACES_NUM.
     */
    private void storeFaces(QhFaceInfo[] faces) {
        synchronized (facesLock) {
            FacesInfo fi;
            // Once the cache is full, the oldest entry is taken out and reused, so no new point
            // arrays are allocated.
            if (facesInfoList.size() < MAX_FACES_CACHE) {
                fi = new FacesInfo();
            } else {
                fi = facesInfoList.remove(0);
            }
            fi.timestamp = bufferTimestamp;

            for (int i = 0; i < fi.faces.length; i++) {
                FaceUBaseSurface.FaceUFaceInfo faceInfo = fi.faces[i];
                faceInfo.mFaceDetWidth = detectWidth;
                faceInfo.mFaceDetHeight = detectHeight;
                faceInfo.mFrontCamera = (cameraFacing == MODE_FRONT);

                // An empty slot still gets detection size and camera flag set above, so readers
                // can scale the default points.
                if (faces == null || i >= faces.length) {
                    faceInfo.mDetected = false;

                    // No face found: fill in default points.
                    fillDefaultPoints(faceInfo);
                    continue;
                }
                faceInfo.mDetected = true;
                QhFaceInfo face = faces[i];

                PointF[] srcPoints = face.getPointsArray();
                PointF dstPoint = new PointF();
                // One dstPoint is reused for every landmark because its values are copied out
                // before the next call.
                for (int j = 0; j < srcPoints.length; j++) {
                    rotatePoint(srcPoints[j], dstPoint);

                    faceInfo.mFacePoints[j].x = dstPoint.x;
                    faceInfo.mFacePoints[j].y = dstPoint.y;
                }

                faceInfo.mOpenMouth = (face.isMouthOpen == 1);
                faceInfo.isHeadLR = (face.isHeadLR == 1);
                faceInfo.isHeadUD = (face.isHeadUD == 1);
                faceInfo.isEyebrowUp = (face.isEyebrowUp == 1);
                faceInfo.isEyeBlink = (face.isEyeBlink == 1);
                faceInfo.mAngleX = face.attrs_3D[0];
                faceInfo.mAngleY = face.attrs_3D[1];
                faceInfo.mAngleZ = face.attrs_3D[2];

                // imageRotation 270 is left unchanged. Java's % keeps the sign of the dividend, so
                // on the front camera with imageRotation 0 and a raw angle of 0 the result stays
                // at -PI/2.
                switch (imageRotation) {
                    case 0:
                        faceInfo.mAngleZ -= Math.PI / 2;
                        break;
                    case 90:
                        faceInfo.mAngleZ += Math.PI;
                        break;
                    case 180:
                        faceInfo.mAngleZ += Math.PI / 2;
                        break;
                }

                // For other cameras the angle is reflected around PI before the remainder is
                // taken.
                if (cameraFacing == MODE_FRONT) {
                    faceInfo.mAngleZ %= (float) (Math.PI * 2);
                } else {
                    faceInfo.mAngleZ = ((float) Math.PI - faceInfo.mAngleZ) % (float) (Math.PI * 2);
                }
            }
            facesInfoList.add(fi);
        }
    }

    // Convert dstX,Y to match screen
    private void rotatePoint(PointF srcPoint, PointF dstPoint) {
        // Rotates by the difference between display and image rotation, computed after mirroring
        // the display angle for the front camera. For example, with displayRotation 90 and
        // imageRotation 90 on the front camera, the display angle becomes 270 and the rotation
        // 180. That maps (x, y) to (yuvWidth - x, yuvHeight - y), and then x becomes detectWidth -
        // x.
        int displayOrientation = displayRotation;
        if (cameraFacing == MODE_FRONT) {
            displayOrientation = (360 - displayOrientation) % 360;
        }
        // Adding 360 before the remainder keeps the result non-negative when imageRotation exceeds
        // the display angle.
        int rotation = (displayOrientation - imageRotation + 360) % 360;

        switch (rotation) {
            case 0:
                dstPoint.x = srcPoint.x;
                dstPoint.y = srcPoint.y;
                break;
            case 90:
                dstPoint.x = (yuvHeight - srcPoint.y);
                dstPoint.y = srcPoint.x;
                break;
            case 180:
                dstPoint.x = (yuvWidth - srcPoint.x);
                dstPoint.y = (yuvHeight - srcPoint.y);
                break;
            case 270:
                dstPoint.x = srcPoint.y;
                dstPoint.y = (yuvWidth - srcPoint.x);
                break;
        }

        // Front-camera points are mirrored across the detection width after rotation.
        if (cameraFacing == MODE_FRONT) {
            dstPoint.x = detectWidth - dstPoint.x;
        }
    }

    /**
     * Fills only the seven listed landmark indices and leaves the others as they were in the
     * reused slot. The fixed layout is defined on a 90x160 frame for 90 or 270 degree display
     * rotation and a 160x90 frame otherwise, then scaled to the detection size. For example, a
     * 180x320 detection size gives scale factors of 2 and 2.
     */
    private void fillDefaultPoints(FaceUBaseSurface.FaceUFaceInfo faceInfo) {
        if (displayRotation != 0 && displayRotation != 180) {
            float scaleX = faceInfo.mFaceDetWidth / 90.0f;
            float scaleY = faceInfo.mFaceDetHeight / 160.0f;

            faceInfo.mFacePoints[39].x = 56.663044f * scaleX;
            faceInfo.mFacePoints[39].y = 74.875465f * scaleY;
            faceInfo.mFacePoints[45].x = 49.538357f * scaleX;
            faceInfo.mFacePoints[45].y = 74.72132f * scaleY;
            faceInfo.mFacePoints[51].x = 38.892017f * scaleX;
            faceInfo.mFacePoints[51].y = 74.61875f * scaleY;
            faceInfo.mFacePoints[57].x = 31.77602f * scaleX;
            faceInfo.mFacePoints[57].y = 74.484604f * scaleY;
            faceInfo.mFacePoints[66].x = 49.886257f * scaleX;
            faceInfo.mFacePoints[66].y = 84.35812f * scaleY;
            faceInfo.mFacePoints[71].x = 38.576107f * scaleX;
            faceInfo.mFacePoints[71].y = 84.14751f * scaleY;
            faceInfo.mFacePoints[78].x = 44.18642f * scaleX;
            faceInfo.mFacePoints[78].y = 91.90639f * scaleY;
        } else {
            float scaleX = faceInfo.mFaceDetWidth / 160.0f;
            float scaleY = faceInfo.mFaceDetHeight / 90.0f;

            faceInfo.mFacePoints[39].x = 96.98045f * scaleX;
            faceInfo.mFacePoints[39].y = 36.768097f * scaleY;
            faceInfo.mFacePoints[45].x = 90.18387f * scaleX;
            faceInfo.mFacePoints[45].y = 36.525116f * scaleY;
            faceInfo.mFacePoints[51].x = 80.76038f * scaleX;
            faceInfo.mFacePoints[51].y = 36.355556f * scaleY;
            faceInfo.mFacePoints[57].x = 73.83659f * scaleX;
            faceInfo.mFacePoints[57].y = 36.46944f * scaleY;
            faceInfo.mFacePoints[66].x = 90.85895f * scaleX;
            faceInfo.mFacePoints[66].y = 44.215195f * scaleY;
            faceInfo.mFacePoints[71].x = 80.53021f * scaleX;
            faceInfo.mFacePoints[71].y = 44.147713f * scaleY;
            faceInfo.mFacePoints[78].x = 85.84371f * scaleX;
            faceInfo.mFacePoints[78].y = 50.88611f * scaleY;
        }

        // Here the mirroring is applied to non-front cameras, the opposite side from rotatePoint.
        if (!faceInfo.mFrontCamera) {
            for (int idx : new int[]{39, 45, 51, 57, 66, 71, 78}) {
                faceInfo.mFacePoints[idx].x = faceInfo.mFaceDetWidth - faceInfo.mFacePoints[idx].x;
            }
        }
        faceInfo.mOpenMouth = false;
        faceInfo.isHeadLR = false;
        faceInfo.isHeadUD = false;
        faceInfo.isEyebrowUp = false;
        faceInfo.isEyeBlink = false;
        faceInfo.mAngleX = 0;
        faceInfo.mAngleY = 0;
        faceInfo.mAngleZ = 0;
    }

    /**
     * Copies min(from.length, to.length) faces. Each destination face must have a point array of
     * at least 95 slots, and empty slots are allocated on the spot.
     */
    private void copyFaces(FaceUBaseSurface.FaceUFaceInfo[] from, FaceUBaseSurface.FaceUFaceInfo[] to) {
        for (int i = 0; i < from.length && i < to.length; i++) {
            for (int j = 0; j < 95; j++) {
                if (to[i].mFacePoints[j] == null) {
                    to[i].mFacePoints[j] = new PointF();
                }
                to[i].mFacePoints[j].x = from[i].mFacePoints[j].x;
                to[i].mFacePoints[j].y = from[i].mFacePoints[j].y;
            }

            to[i].mFaceDetWidth = from[i].mFaceDetWidth;
            to[i].mFaceDetHeight = from[i].mFaceDetHeight;
            to[i].mFrontCamera = from[i].mFrontCamera;
            to[i].mDetected = from[i].mDetected;
            to[i].mOpenMouth = from[i].mOpenMouth;

            to[i].mAngleX = from[i].mAngleX;
            to[i].mAngleY = from[i].mAngleY;
            to[i].mAngleZ = from[i].mAngleZ;

            to[i].isHeadLR = from[i].isHeadLR;
            to[i].isHeadUD = from[i].isHeadUD;
            to[i].isEyebrowUp = from[i].isEyebrowUp;
            to[i].isEyeBlink = from[i].isEyeBlink;
        }
    }

    public int getMaxFaceCount() {
        return MAX_FACES_NUM;
    }

    /**
     * Process-wide wrapper that starts its base thread once and runs QhFaceApi setup and teardown
     * through SyncQueueEvent.
     */
    private static class QHFaceAPIManager extends BaseThreadEx {
        private static QHFaceAPIManager instance;
        private static final String logTag = "mediapipe.RIFaceDetector.QHFaceAPIManager";
        private boolean initialized;

        /**
         * Synchronized so concurrent init calls create at most one manager. A manager whose setup
         * fails is discarded and null is returned, so the next call tries again.
         */
        protected static synchronized QHFaceAPIManager getInstance(String modelDir, boolean enableLog) {
            if (instance == null) {
                QHFaceAPIManager manager = new QHFaceAPIManager();
                if (manager.initManager(modelDir, enableLog) == 0) {
                    instance = manager;
                }
            }
            return instance;
        }

        /**
         * Overridden to return -1, so only initManager, through super.start, starts the base
         * thread.
         */
        @Override
        public int start() {
            return -1;
        }

        private int initManager(String modelDir, boolean enableLog) {
            super.start();
            // initialized is read right after this call returns, so the check depends on
            // initFaceApi having run by then.
            SyncQueueEvent(1, () -> initFaceApi(enableLog, modelDir));
            if (initialized) {
                return 0;
            }
            LogDebug.i(logTag, "init() error!");
            shutdown();
            return -1;
        }

        /**
         * Left empty so outside callers cannot stop the thread; only shutdown calls super.release.
         */
        @Override
        public void release() {
        }

        /**
         * The API is destroyed through the queue before the base thread is released.
         */
        private void shutdown() {
            SyncQueueEvent(1, this::destroyFaceApi);
            super.release();
        }

        private void initFaceApi(boolean logable, String modelDir) {
            if (logable) {
                QhFaceApi.setLogable(true);
            }

            LogDebug.i(logTag, "init() QhFaceApi.qhFaceDetectInit() in.");
            int ret = QhFaceApi.qhFaceDetectInit(modelDir, 1);
            // Any non-negative return from qhFaceDetectInit counts as success.
            initialized = ret >= 0;
            LogDebug.i(logTag, "init() QhFaceApi.qhFaceDetectInit() out.");
        }

        /**
         * The flag guard makes repeated calls harmless.
         */
        private void destroyFaceApi() {
            if (initialized) {
                LogDebug.i(logTag, "init() QhFaceApi.qhFaceDetectDestroy() in.");
                QhFaceApi.qhFaceDetectDestroy();
                LogDebug.i(logTag, "init() QhFaceApi.qhFaceDetectDestroy() out.");

                initialized = false;
            }
        }
    }

    /**
     * One cached detection result keyed by the frame timestamp from convertBuffer. It is allocated
     * once with all 95 points and then reused by storeFaces.
     */
    private static class FacesInfo {
        long timestamp;
        FaceUBaseSurface.FaceUFaceInfo[] faces = new FaceUBaseSurface.FaceUFaceInfo[1];

        FacesInfo() {
            for (int i = 0; i < 1; i++) {
                faces[i] = new FaceUBaseSurface.FaceUFaceInfo();
                for (int j = 0; j < 95; j++) {
                    faces[i].mFacePoints[j] = new PointF();
                }
            }
        }
    }
}
