/*
 * Static helpers and shared types for MediaPipe camera frames: listener interfaces, a reusable
 * ImageBuffer, a one-time native asset setup, and camera rotation math. getCameraInfo lazily
 * caches one CameraInfo for the back id and one for every other id, loading each with fallbacks.
 * The two rotation methods combine that cached sensor orientation with rotation fields carried in
 * an ImageBuffer. The methods that fill cached static state are synchronized so concurrent first
 * calls load it once.
 */
package com.zalnenix;

import android.content.Context;
import android.hardware.Camera;

import com.google.mediapipe.framework.AndroidAssetUtil;
import com.google.mediapipe.framework.AppTextureFrame;

public class MPUtils {

    public static final int FACE_LANDMARK_COUNT = 468;
    public static final int HAND_LANDMARK_COUNT = 21;

    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_NONE = 0;
    public static final int FRONT_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public static final int CAMERA_BACK_ID = 0;
    public static final int ROTATION_STEP = 1;
    public static final int ROTATION_SHIFT = 2;
    public static final int MASK_HIGH = 0xff0;

    public interface LandmarksInterface {
        int getLandmarksSize();

        int getLandmarks(long timestamp, float[] rx, float[] ry, int maxLength);
    }

    public interface MediaPipeInterface {
        LandmarksInterface getPoseLandmarks();

        LandmarksInterface getFaceLandmarks();
    }

    public interface ProcessorListener {
        void onProcessed(long timestamp, int width, int height);
    }

    public interface OnBufferListener {
        int onBuffer(ImageBuffer image);
    }

    public interface OnBufferAvailableListener {
        void onBufferAvailable(DetectingBufferInterface detectingBufferInterface);
    }

    public interface TextureFrameInterface {
        void onTextureFrame(AppTextureFrame frame);

        boolean isFrameAvailable();
    }

    public interface DetectingBufferInterface {
        int attachBufferListener(OnBufferListener listener);

        void addAvailableListener(OnBufferAvailableListener listener);

        void removeAvailableListener(OnBufferAvailableListener listener);
    }

    /**
     * Mutable frame holder meant to be reused between frames.
     */
    public static class ImageBuffer {
        public int type;
        public long timestampUs;
        public byte data[];
        public int width;
        public int height;
        public int rotationOffset;
        public float transformMatrix[] = new float[16];
        public int cameraIndex;
        public int deviceRotation;


        /**
         * Leaves rotationOffset, transformMatrix, cameraIndex and deviceRotation untouched, so
         * those values carry over into the next use.
         */
        public void reset() {
            type = 0;
            timestampUs = 0;
            data = null;
            width = 0;
            height = 0;
        }

    }

    /**
     * Once the native asset manager is initialised, later calls return true without doing
     * anything, so the assetsDir of the first successful call stays in effect. A failed init is
     * retried on the next call. The env path is set only after the manager init succeeds.
     */
    public static synchronized boolean initAssets(Context context,String assetsDir){
        if(!assetsReady){
            assetsReady = AndroidAssetUtil.initializeNativeAssetManager(context);
            if(assetsReady)
            {
                AndroidAssetUtil.initializeNativeEnvPath(assetsDir);
            }
        }
        return assetsReady;
    }

    public static final int ROTATION_MASK = 0xf;
    public static final int OFFSET_16 = 16;
    public static final int OFFSET_32 = 32;
    public static final int OFFSET_48 = 48;
    public static final int OFFSET_64 = 64;
    public static final int OFFSET_80 = 80;
    public static final int OFFSET_96 = 96;
    public static final int OFFSET_112 = 112;
    public static final int OFFSET_128 = 128;
    public static final int OFFSET_144 = 144;
    public static final int OFFSET_160 = 160;
    public static final int OFFSET_176 = 176;
    public static final int OFFSET_192 = 192;
    public static final int OFFSET_208 = 208;
    public static final int OFFSET_224 = 224;
    public static final int OFFSET_272 = 272;
    public static final int NONE_VALUE = 0;

    /**
     * image.cameraIndex is passed to getCameraInfo, so 0 selects the back cache and any other
     * value the front cache. Front example: orientation 270, deviceRotation 90 gives 0, then (360
     * - 0) % 360 = 0. Back example: orientation 90, deviceRotation 270 gives (90 - 270 + 360) %
     * 360 = 180.
     */
    public static int getFrameRotation(ImageBuffer image){
        Camera.CameraInfo info  = getCameraInfo(image.cameraIndex);
        int rotation = 0;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + image.deviceRotation) % 360;
            rotation = (360 - rotation) % 360;
        } else {

            rotation = (info.orientation - image.deviceRotation + 360) % 360;
        }

        return rotation;
    }



    public static int getRotationCorrection(ImageBuffer image){
        Camera.CameraInfo info  = getCameraInfo(image.cameraIndex);
        // Rounds rotationOffset to the nearest multiple of 90: 130 gives (175 / 90) * 90 = 90, and
        // 44 gives 0. Integer division truncates toward zero, so -100 also gives 0.
        int buffRotation = ((image.rotationOffset + 45) / 90) * 90;

        // Front example: orientation 270 with buffRotation 90 gives (270 - 90 + 360) % 360 = 180.
        // Back: 90 + 90 gives 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - buffRotation + 360) % 360;
        } else {
            return (info.orientation + buffRotation) % 360;
        }

    }

    private static Camera.CameraInfo frontCameraInfo;
    private static Camera.CameraInfo backCameraInfo;

    /**
     * Any value other than CAMERA_BACK_ID loads the front cache using FRONT_FACING as the camera
     * id. Each cached entry is filled once and then returned for the rest of the process.
     */
    public static synchronized Camera.CameraInfo getCameraInfo(int facing) {

        if(facing == CAMERA_BACK_ID) {

            if(backCameraInfo == null) {
                backCameraInfo = new Camera.CameraInfo();
                loadCameraInfo(CAMERA_BACK_ID, backCameraInfo);
            }
            return backCameraInfo;
        }

        if(frontCameraInfo == null) {

            frontCameraInfo = new Camera.CameraInfo();
            loadCameraInfo(FRONT_FACING, frontCameraInfo);
        }
        return frontCameraInfo;

    }

    // Falls back to the other camera, then to front-facing defaults, if the lookup fails
    private static void loadCameraInfo(int facing, Camera.CameraInfo info) {
        boolean fixed = false;
        try {
            Camera.getCameraInfo(facing, info);
            fixed = true;
        } catch (RuntimeException error) {
        }

        if(fixed){
            return;
        }

        // Switches to the other id: the back id becomes FRONT_FACING, and anything else becomes
        // the back id.
        facing = facing == CAMERA_BACK_ID ? FRONT_FACING : CAMERA_BACK_ID;
        try {
            Camera.getCameraInfo(facing, info);
            fixed = true;
        } catch (RuntimeException error) {

        }

        if(fixed) {
            return;
        }

        // Reached only when both lookups threw; the info then reports a front camera with
        // orientation 270.
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;

    }

    /**
     * Read and written only inside the synchronized initAssets.
     */
    private static boolean assetsReady = false;
}
