/*
 * Wraps the faceunity native face tracker: one-time setup from a caller-supplied bundle and model
 * assets, per-frame tracking, and reading results into FUFaceInfo. init sets up the library, loads
 * the face model and optionally the tongue model, then applies max faces and the default rotation
 * mode. trackFace computes the rotation mode from device orientation and camera facing, runs
 * tracking and caches a serialized string of the results. A static flag allows only one
 * initialized detector at a time across all instances, and release clears it. Around each tracking
 * or reading call the library's rotation mode is swapped in and then restored.
 */
package com.welsatix.fu;

import android.content.Context;
import android.hardware.Camera;

import com.faceunity.wrapper.faceunity;
import com.welsatix.base.MTWeakRef;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSmoothTicker;
import com.welsatix.utils.MTUtils;
import com.nativecore.core.LibYuv;

/**
 * 使用SDK接口计算人脸信息
 */
public class FUFaceDetector {
    private static final String TAG = "FUFaceDetector";

    public enum CLOCKWISE_ANGLE {
        Deg0(0),
        Deg90(90),
        Deg180(180),
        Deg270(270);

        private int value;
        private CLOCKWISE_ANGLE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    private int mMaxFaces = 1;
    /**
     * Rotation mode handed to the library, recomputed by each trackFace from orientation and
     * facing; calculateRotationMode yields values from 0 to 3.
     */
    private volatile int mRotationMode = 1;
    private volatile int mDeviceOrientation = 90;
    private volatile boolean mIsCameraFront = true;
    /**
     * Static, so it covers every instance: while it is true, any further init returns -33 until
     * release runs.
     */
    private static boolean mIsInited = false;

    private int mDetWidth = 640;
    private int mDetHeight = 360;
    private MTSmoothTicker mSmoothTicker = new MTSmoothTicker(100);
    private static final String BUNDLE_AI_MODEL_FACE_PROCESSOR = "ai_face_processor.bundle";
    private static final String BUNDLE_AI_MODEL_FACE_LITE_PROCESSOR = "ai_face_processor_lite.bundle";
    private static final String BUNDLE_TONGUE = "tongue.bundle";
    private boolean mIsTongue = false;
    private int  mFrameNum = 0;
    private String mModelPath;
    /**
     * When false, trackFace rejects frames whose size differs from mDetWidth by mDetHeight; when
     * true, it scales them into mDetBuf with LibYuv.
     */
    private boolean mInnerResize = false;
    private byte[] mDetBuf;
    private MTWeakRef<Context> mWeakContext;
    private long mStartTime;
    private FUFaceInfo mFaceInfo = new FUFaceInfo();
    /**
     * Holds "" after a frame with no faces.
     */
    private String mSerialFaceInfo = "";
    
    public FUFaceDetector() {
    }

    public synchronized int init(Context context, int width, int height, String modelPath, byte[] bundle) {
        return initFUDetector(context, width, height, mIsTongue, mIsCameraFront, modelPath, bundle);
    }

    public synchronized int init(Context context, int width, int height,
                                 boolean isTongue, boolean isFront, String modelPath, byte[] bundle) {
        return initFUDetector(context, width, height, isTongue, isFront, modelPath, bundle);
    }

    /**
     * Init the face detect processor with basic parameter
     */
    private int initFUDetector(Context context, int width, int height,
                               boolean isTongue, boolean isFront, String modelPath, byte[] bundle) {
        int errno = 0;

        // Checked first so a second init leaves the running library untouched.
        if (FUFaceDetector.mIsInited) {
            return -33;
        }

        if (!MTUtils.isValidString(modelPath) || bundle == null) {
            return -19;
        }

        // Held weakly; loadAiModel and loadTongueModel read it back and fail with -21 if it has
        // been collected.
        mWeakContext =  new MTWeakRef<Context>(context);

        this.mDetWidth = width;
        this.mDetHeight = height;
        this.mIsTongue = isTongue;
        this.mIsCameraFront = isFront;
        this.mModelPath = modelPath;
        
        // fuSetup is made between fuCreateEGLContext and fuReleaseEGLContext, so the context
        // exists only for the duration of the setup call.
        faceunity.fuCreateEGLContext();

        MTLog.i(TAG, "int FU detector version:" + faceunity.fuGetVersion() + ", width:" +
                width + ", height:" + height + ", isTongue:" + isTongue  + ", isFront:" + isFront);

        // A result of 0 counts as failure below, as does fuIsLibraryInit returning 0.
        int result = faceunity.fuSetup(new byte[0], bundle);
        
        faceunity.fuReleaseEGLContext();
        
        if (result == 0) 
        {
            return -18;
        }
        
        if (faceunity.fuIsLibraryInit() == 0) 
        {
            return -18;
        }
        
        String modelFullPath = this.mModelPath + "/" + BUNDLE_AI_MODEL_FACE_PROCESSOR;
        // Loads the face processor model from the assets under mModelPath; a missing asset or lost
        // context becomes -18 here.
        errno = loadAiModel(modelFullPath, 1024);
        if (errno != 0) 
        {
            return -18;
        }

        if (this.mIsTongue) 
        {
            String tongueFullPath = this.mModelPath + "/" + BUNDLE_TONGUE;
            errno = loadTongueModel(tongueFullPath);
            if (errno != 0) 
            {
                // On tongue model failure the face model already loaded is released and the
                // library shut down before returning.
                releaseAllAiModel();
                faceunity.fuDone();
                return -18;
            }

            faceunity.fuSetTongueTracking(1);
            faceunity.fuSetTrackFaceAIType(6144);
        } 
        else 
        {
            faceunity.fuSetTrackFaceAIType(2048);
        }

        setParams();

        if (this.mInnerResize) 
        {
            LibYuv.init();
        }

        // mIsInited is set only if the library still reports itself initialized, so release does
        // nothing otherwise; the method returns 0 either way.
        if (1 == faceunity.fuIsLibraryInit()) 
        {
            FUFaceDetector.mIsInited = true;
        }
        
        return 0;
    }

    public synchronized void release()
    {
        // Nothing is freed when init never completed, and a second release call returns at once
        // because the flag is cleared below.
        if (FUFaceDetector.mIsInited == false) 
        {
            return;
        }

        releaseAllAiModel();
        faceunity.fuDone();
        if (this.mInnerResize) 
        {
            LibYuv.uninit();
        }
        this.mDetBuf = null;
        FUFaceDetector.mIsInited = false;

        return;
    }

    public void setParams() {
        faceunity.fuSetMaxFaces(this.mMaxFaces);
        faceunity.fuSetDefaultRotationMode(this.mRotationMode);
        // Start of the clock for FUFaceData.time, which getInnerFaceInfo sets as milliseconds
        // since this call.
        this.mStartTime = System.currentTimeMillis();
        if (this.mInnerResize) 
        {
            // 1.5 bytes per pixel; 640 by 360 gives 345,600 bytes.
            this.mDetBuf = new byte[this.mDetWidth * this.mDetHeight * 3 / 2];
        }
    }

    /**
     * set FU parameter: max face count
     */
    public void setMaxFaces(int maxFaces) {
        this.mMaxFaces = maxFaces;
        faceunity.fuSetMaxFaces(this.mMaxFaces);
    }

    public int getMaxFaces() {
        return this.mMaxFaces;
    }

    /**
     * detection input image width and height
     */
    public int getWidth() {
        return this.mDetWidth;
    }

    public int getHeight() {
        return this.mDetHeight;
    }

    public void setIsCameraFront(boolean isFront) {
        this.mIsCameraFront = isFront;
    }

    public void setDevOrientation(int orientation) {
        this.mDeviceOrientation = orientation;
    }

    /**
     * Takes effect in the library at once; trackFace also reads mIsTongue to choose the tracking
     * call.
     */
    public void setIsTongue(boolean isTongue) {
        this.mIsTongue = isTongue;
        if (this.mIsTongue) {
            faceunity.fuSetTongueTracking(1);
        } else {
            faceunity.fuSetTongueTracking(0);
        }
    }

    /**
     * Track faces in one frame and cache the serialized face info.
     * @param imageData frame data
     * @param w frame width
     * @param h frame height
     * @param devOri device orientation
     * @param isFront whether the front camera is used
     * @return tracked face count, or a negative error code
     */
    public synchronized int trackFace(byte[] imageData, int w, int h, int devOri, boolean isFront) {
        int faceNum;

        // Null data or a non-positive size fails at once; -18 also covers a size mismatch when
        // inner resizing is off.
        if (imageData == null || w <= 0 || h <= 0) 
        {
            return -18;
        }
        MTLog.i(TAG, "trackFace entry, w:" + w + ", h:" + h + ", devOri:" + devOri + ", isFront:" + isFront);
        this.mSmoothTicker.begin();

        this.mDeviceOrientation = devOri;
        this.mIsCameraFront = isFront;
        // Stores orientation and facing so getInnerFaceInfo and getFaceInfo use the same values as
        // this frame.
        this.mRotationMode = calculateRotationMode(devOri, this.mIsCameraFront);

        byte[] srcData = imageData;

        int detW = this.mDetWidth;
        int detH = this.mDetHeight;
        
        if (this.mInnerResize) 
        {
            if (w != this.mDetWidth || h != this.mDetHeight) 
            {
                LibYuv.turnAndRotation(imageData, w, h, this.mDetBuf, this.mDetWidth, this.mDetHeight, 0, 0, 1);
                srcData = this.mDetBuf;
            }
        } 
        else 
        {
            if (w != this.mDetWidth || h != this.mDetHeight) 
            {
                MTLog.e(TAG, "trackFace failed, w:" + w + ", h:" + h + "det w:" + this.mDetWidth + ", det h:" + this.mDetHeight);
                return -18;
            }
            detW = w;
            detH = h;
        }

        // Saves the library's current rotation mode so it can be restored after tracking, leaving
        // the library as it was for other callers.
        int cur_rotation_mode = faceunity.fuGetCurrentRotationMode();
        faceunity.fuSetDefaultRotationMode(this.mRotationMode);

        if (this.mIsTongue) 
        {
            faceunity.fuSetTongueTracking(1);
            faceunity.fuTrackFaceWithTongue(srcData, 2, detW, detH);
        } 
        else 
        {
            faceunity.fuTrackFace(srcData, 2, detW, detH);
        }
        
        // fuIsTracking gives the number of faces found; 0 or less clears the cached string.
        faceNum = faceunity.fuIsTracking();
        if(faceNum > 0){
            this.getInnerFaceInfo(this.mFaceInfo, faceNum);

            String tmpInfo = "";
            // serialInfo returns null if conversion throws, so the cache can hold null as well as
            // "" or a serialized result.
            tmpInfo = FUFaceInfo.serialInfo(this.mFaceInfo);
            this.mSerialFaceInfo = tmpInfo;
        }else{
            this. mSerialFaceInfo = "";
        }

        faceunity.fuSetDefaultRotationMode(cur_rotation_mode);

        this.mSmoothTicker.end();
        MTLog.i(TAG, "trackFace one Frame avg time:" + mSmoothTicker.getAvgTakTime() +
                ", gap time:" + mSmoothTicker.getAvgGapTime() + ", cur time:" + mSmoothTicker.getLastTakTime() + ", face cnt:" + faceNum + ", frameNum:" + this.mFrameNum++);

        return faceNum;
    }

    /**
     * Maps inX linearly so minX gives 0 and maxX gives 1, then bounds the result with
     * MTUtils.limit between 0 and 1. Equal minX and maxX divide by zero.
     */
    private float remapCoef(float inX, float minX, float maxX)
    {
        float X = (inX - minX) / (maxX - minX);

        return MTUtils.limit(X, 0.0f, 1.0f).floatValue();
    }
    /**
     * Changes values in place, so it must run exactly once per fuGetFaceInfo read. For the first
     * two entries an input of 0.5 becomes 0.5*1.22-0.1 = 0.51, and 1.0 becomes 1.12 before
     * limiting; entries 27 and 28 are scaled by 0.7, and entry 52 by 0.3 with no limiting. The
     * array must hold at least 53 values.
     */
    private void remapExpressCoefs(float[] expCoefs)
    {
        //eyeBlink_L
        expCoefs[0] = remapCoef(expCoefs[0] * 1.22f - 0.1f, 0.0f, 1.0f);
        //eyeBlink_R
        expCoefs[1] = remapCoef(expCoefs[1] * 1.22f - 0.1f, 0.0f, 1.0f);
        //mouthRight
        expCoefs[27] = remapCoef(expCoefs[27] * 0.7f, 0.0f, 1.0f);
        //mouthLeft
        expCoefs[28] = remapCoef(expCoefs[28] * 0.7f, 0.0f, 1.0f);
        //mouseBulgeLower
        expCoefs[52] *= 0.3f;
    }
    
    /**
     * Clears dest, then for each face reads the expression (the tongue variant when mIsTongue),
     * landmarks, rotation mode, rotation, translation and eye rotation into arrays allocated once
     * per call. Reusing the arrays across faces works because each FUFaceData setter copies into
     * new lists. Landmarks are normalized by the detector size, so for 640 by 360 the point (320,
     * 180) becomes (0.5, 0.5). Always returns 0.
     */
    public int getInnerFaceInfo(FUFaceInfo dest, int faceNum) {
        String fuName_expression;
        dest.reset();

        int faceId = 0;
        float[] expression = new float[56];
        float[] landmarks = new float[75 * 2];
        float[] rotation_mode = new float[1];
        float[] rotation = new float[4];
        float[] translation = new float[3];
        float[] eye_rotation = new float[4];

        for (faceId = 0; faceId < faceNum; faceId++)
        {
            if (this.mIsTongue) {
                fuName_expression = "expression_with_tongue";
            } else {
                fuName_expression = "expression";
            }

            faceunity.fuGetFaceInfo(faceId, fuName_expression, expression);
            remapExpressCoefs(expression);
            faceunity.fuGetFaceInfo(faceId, "landmarks", landmarks);
            faceunity.fuGetFaceInfo(faceId, "rotation_mode", rotation_mode);
            faceunity.fuGetFaceInfo(faceId, "rotation", rotation);
            faceunity.fuGetFaceInfo(faceId, "translation", translation);
            faceunity.fuGetFaceInfo(faceId, "eye_rotation", eye_rotation);

            FUFaceData faceData = new FUFaceData();
            faceData.setMirror(this.mIsCameraFront);
            // Milliseconds since setParams, not wall-clock time.
            faceData.setTime(System.currentTimeMillis() - mStartTime);
            faceData.setExpress(expression);
            faceData.setLandmarks(landmarks, this.mDetWidth, this.mDetHeight);
            faceData.setRotation_mode((int)rotation_mode[0]);
            faceData.setRotation(rotation);
            faceData.setTranslation(translation);
            faceData.setEyeR_rotation(eye_rotation);
            // both eyes share the same eye_rotation values
            faceData.setEyeL_rotation(eye_rotation);
            dest.addFaceData(faceData);
        }
        
        dest.setAspect_ratio((float) this.mDetHeight / this.mDetWidth);
        return 0;
    }

    /**
     * Reads the results of the last tracking call without tracking again; returns 0 when faces are
     * present, -18 for a null dest, and -21 when none are tracked, leaving dest unchanged in that
     * case.
     */
    public synchronized int getFaceInfo(FUFaceInfo dest) {
        int faceCount = 0;

        if (dest == null) {
            return -18;
        }

        // Same save-and-restore of the rotation mode as trackFace, so face info is read under this
        // detector's mode.
        int cur_rotation_mode = faceunity.fuGetCurrentRotationMode();
        faceunity.fuSetDefaultRotationMode(this.mRotationMode);

        faceCount = faceunity.fuIsTracking();

        if (faceCount > 0) 
        {
            getInnerFaceInfo(dest, faceCount);
            MTLog.i(TAG, "getFaceInfo faceNum:" + faceCount);
        }

        faceunity.fuSetDefaultRotationMode(cur_rotation_mode);

        if (faceCount > 0) 
        {
            return 0;
        } 
        else 
        {
            return -21;
        }
    }

    public synchronized String getSerialFaceInfo() {
        return this.mSerialFaceInfo;
    }
    
    private int loadAiModel(String modelPath, int aiType) 
    {
        Context context = this.mWeakContext.getRef();
        if(context == null) {
            return -21;
        }
        
        byte[] aiModelPackage = MTFileUtils.readAssetFileEx(context, modelPath);
        if(aiModelPackage != null)
        {
            // The load result is only logged; the method returns 0 whenever the asset was read.
            boolean isLoaded = faceunity.fuLoadAIModelFromPackage(aiModelPackage, aiType) == 1;
            MTLog.d(TAG, "loadAiModel. type: " + aiType + ", isLoaded: " + (isLoaded?"yes":"no"));
        }
        else 
        {
            MTLog.e(TAG, "loadAiModel mode:" + modelPath + "is not exist, error");
            return -23;
        }
        
        return 0;
    }
    
    private int loadTongueModel(String modelPath)
    {
        Context context = this.mWeakContext.getRef();
        if(context == null) {
            return -21;
        }
        
        byte[] tongueModelPackage = MTFileUtils.readAssetFileEx(context, modelPath);
        if(tongueModelPackage != null)
        {
            boolean isLoaded = faceunity.fuLoadTongueModel(tongueModelPackage) != 0;
            MTLog.d(TAG, "loadTongueModel. isLoaded: " + (isLoaded ? "yes" : "no"));
            if (isLoaded) 
            {
                faceunity.fuSetTongueTracking(1);
            }
        } 
        else 
        {
            MTLog.e(TAG, "loadTongueModel mode:" + modelPath + "is not exist, error");
            return -23;
        }
        
        return 0;
    }
    
    private static void releaseAiModel(int aiType) 
    {
        // Releases a model only when the library reports it loaded, so calling this for a type
        // never loaded does nothing.
        boolean isLoaded = faceunity.fuIsAIModelLoaded(aiType) == 1;
        if (isLoaded) 
        {
            boolean isReleased = faceunity.fuReleaseAIModel(aiType) == 1;
            MTLog.d(TAG, "releaseAiModel. type: " + aiType + ", isReleased: " + (isReleased ? "yes" : "no"));
        }
    }
    
    private static void releaseAllAiModel() 
    {
        releaseAiModel(16);
        releaseAiModel(1024);
    }

    /**
     * Front camera: mode = ((device + camera) % 360) / 90; back camera: ((360 - device) % 360) /
     * 90, where the camera angle is not used. Example: a front camera reporting 270 gives camRot
     * 0, and device 90 gives mode 1; back camera with device 90 gives 270 / 90 = 3, device 0 gives
     * 0. Integer division truncates, so 100 degrees counts as 1.
     */
    public int calculateRotationMode(int deviceOrientation, boolean isFront) {
        int camRot = getCameraOrientation(isFront);
        int rotationMode = 0;
        if (isFront) 
        {
            rotationMode = ((deviceOrientation + camRot) % 360) / 90;
        } 
        else 
        {
            rotationMode = ((360 - deviceOrientation) % 360) / 90;
        }

        return rotationMode;
    }

    /**
     * Reads the sensor angle through the android.hardware.Camera API and adds 90 degrees modulo
     * 360: an orientation of 270 gives 0, and 90 gives 180.
     */
    public int getCameraOrientation(boolean isFront) {
        int rotation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK, info);
        rotation = (info.orientation + 90) % 360;

        return rotation;
    }
}
